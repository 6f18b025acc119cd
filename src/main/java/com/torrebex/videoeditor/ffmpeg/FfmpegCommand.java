/*
 * Collects ffmpeg arguments in call order through chainable addArg calls. toArgs returns them as
 * an array without the program name, and toString joins them after "ffmpeg" with single spaces.
 */
package com.torrebex.videoeditor.ffmpeg;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class FfmpegCommand {
    private List<String> args = new ArrayList<>();

    /**
     * Stores String.valueOf(arg), so numbers become text and a null Object becomes "null".
     */
    public FfmpegCommand addArg(Object arg) {
        args.add(String.valueOf(arg));
        return this;
    }

    public FfmpegCommand addArg(String arg) {
        args.add(arg);
        return this;
    }

    public String[] toArgs() {
        return args.toArray(new String[args.size()]);
    }

    /**
     * 把命令格式化为字符串，以 ffmpeg 开头，参数之间以空格分隔
     *
     * @return 命令字符串
     */
    @Override
    @NonNull
    public String toString() {
        StringBuilder command = new StringBuilder("ffmpeg");
        for (String arg : args) {
            command.append(" ").append(arg);
        }
        // For example, args "-i" and "a.mp4" give "ffmpeg -i a.mp4".
        return command.toString();
    }
}
