/*
 * Splits a text file into sections at lines that look like chapter headings. load reads every line
 * in the given charset into memory, closes the reader, then walks the lines: a heading line is
 * trimmed into indexList and closes the text gathered since the previous heading into contentList.
 * Both lists line up by position, with an empty heading for text before the first heading; content
 * and index give results only after load has run.
 */
package com.galvira.kt;

import app.guard.IoGuard;

import lines.TextLineReader;
import iteration.LineIterable;
import iteration.LineIterableAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NovelUtil {
    private final String path;
    private final String charset;
    private final List<String> indexList;
    private final List<String> contentList;

    /**
     * A line is a heading when any of three patterns matches at its start: 第 or 卷 with numerals
     * and a unit such as 章; named parts such as 序章 or 番外, or a numbered 章 or 卷 with some following
     * characters excluded; or a keyword like Chapter followed by up to four digits. E.g. "第十二章 风起"
     * matches the first, "Chapter 3" the third.
     */
    private final boolean isChapter(String input) {
        Pattern compile1 = Pattern.compile("^\\s*[第卷][0123456789一二三四五六七八九十零〇两百千万壹贰叁肆伍陆柒捌玖拾佰仟]*[章节篇回集话部卷].*");
        IoGuard.checkNotNull(compile1, "compile(...)");
        Pattern compile2 = Pattern.compile("^\\s*(?:序章|序言|卷首语|扉页|楔子|正文(?!完|结)|终章|后记|尾声|番外|第?\\s{0,4}[\\d〇零一二两三四五六七八九十百千万壹贰叁肆伍陆柒捌玖拾佰仟]+?\\s{0,4}(?:章|节(?!课)|卷|集(?![合和])|部(?![分赛游])|篇(?!张)))");
        IoGuard.checkNotNull(compile2, "compile(...)");
        Pattern compile3 = Pattern.compile("^\\s*(?:[Cc]hapter|[Ss]ection|[Pp]art|ＰＡＲＴ|[Nn][oO]\\.|[Ee]pisode|(?:内容|文章)?简介|文案|前言|序章|楔子|正文(?!完|结)|终章|后记|尾声|番外)\\s{0,4}\\d{1,4}");
        IoGuard.checkNotNull(compile3, "compile(...)");
        IoGuard.checkParameterNotNull(input, "input");
        Matcher find1 = compile1.matcher(input);
        if (find1.find()) {
            return true;
        }
        Matcher find2 = compile2.matcher(input);

        if (find2.find()) {
            return true;
        }
        Matcher find3 = compile3.matcher(input);
        return find3.find();
    }

    public final String content(int index) {
        return contentList.get(index);
    }

    public final void load() throws IOException, IllegalAccessException, InvocationTargetException {
        File file = new File(path);
        Charset charset = Charset.forName(this.charset);
        IoGuard.checkNotNull(charset, "forName(...)");
        ArrayList<String> stringArrayList = new ArrayList<>();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));

        // On any failure while reading, the reader is closed with that failure attached and the
        // failure rethrown; on success it is closed before parsing, and a close failure then
        // propagates.
        try {
            TextLineReader receiver = new TextLineReader(bufferedReader);
            LineIterable totalListIterable;
            totalListIterable = receiver;
            if (!(totalListIterable instanceof LineIterableAdapter)) {
                totalListIterable = new LineIterableAdapter(receiver);
            }
            Iterator<String> lineIterator = totalListIterable.iterator();

            while (lineIterator.hasNext()) {
                String line = lineIterator.next();
                IoGuard.checkParameterNotNull(line, "it");
                stringArrayList.add(line);
            }
        } catch (Throwable suppressed) {
            IoGuard.closeWithSuppressed(bufferedReader, suppressed);
            throw suppressed;
        }
        IoGuard.closeWithSuppressed(bufferedReader, null);

        Iterator<String> iterator = stringArrayList.iterator();
        String content = "";
        while (iterator.hasNext()) {
            String line = iterator.next();
            if (this.isChapter(line)) {

                IoGuard.checkParameterNotNull(line, "<this>");
                /*-Обрезаем пробельные символы (isWhitespace и isSpaceChar) с обоих концов*/
                int start = 0;
                int end = line.length() - 1;
                boolean startFound = false;
                while (start <= end) {
                    char ch = line.charAt(startFound ? end : start);
                    boolean whitespace = Character.isWhitespace(ch) || Character.isSpaceChar(ch);
                    if (!startFound) {
                        if (!whitespace) {
                            startFound = true;
                        } else {
                            start++;
                        }
                        continue;
                    }
                    if (!whitespace) {
                        break;
                    }
                    end--;
                }
                String trimmedLine = line.subSequence(start, end + 1).toString();
                this.indexList.add(trimmedLine);

                IoGuard.checkParameterNotNull(content, "<this>");
                // Drops the one newline that was added after the section's last line.
                if (content.endsWith("\n")) {
                    content = content.substring(0, content.length() - "\n".length());
                    IoGuard.checkNotNull(content, "substring(...)");
                }
                // The section closed here is the text since the previous heading, or the opening
                // text for the first heading, which may be empty.
                this.contentList.add(content);
                content = "";
                continue;
            }

            content = content + line + "\n";
        }
        // The last section has no following heading, so it is flushed here, its closing newline
        // dropped like the others'.
        this.contentList.add(content.endsWith("\n") ? content.substring(0, content.length() - "\n".length()) : content);
        // Each heading closes one section and the final flush adds one more, so contentList is one
        // longer; the empty heading at position 0 keeps heading i paired with section i. E.g.
        // lines intro, 第一章, x give headings ["", "第一章"] and sections ["intro", "x"].
        if (this.indexList.size() < this.contentList.size()) {
            this.indexList.add(0, "");
        }
    }

    public final String content(String index) {
        IoGuard.checkParameterNotNull(index, "index");
        // The first equal heading wins, so duplicates reach only the earliest section; "" returns
        // the text before the first heading, and an unknown heading gives -1, which get rejects
        // with IndexOutOfBoundsException.
        return contentList.get(indexList.indexOf(index));
    }


    public NovelUtil(String path, String charset) {
        IoGuard.checkParameterNotNull(path, "path");
        IoGuard.checkParameterNotNull(charset, "charset");
        this.path = path;
        this.charset = charset;
        this.indexList = new ArrayList<>();
        this.contentList = new ArrayList<>();
    }

    public final List<String> index() {
        return indexList;
    }
}
