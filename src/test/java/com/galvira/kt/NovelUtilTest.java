/*
 * Checks that NovelUtil splits a GBK text file into sections at heading lines. index() lists the
 * headings in order, and content returns a section either by position or by heading.
 */
package com.galvira.kt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class NovelUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The lines are joined with "\n" and written as GBK, so the text reads back correctly only if
     * load decodes with the charset it was given.
     */
    private NovelUtil loadGbk(String... lines) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), String.join("\n", lines).getBytes(Charset.forName("GBK")));
        NovelUtil novel = new NovelUtil(file.getPath(), "GBK");
        novel.load();
        return novel;
    }

    @Test
    public void splitsAtHeadingsAndPairsEachSectionWithItsHeading() throws Exception {
        NovelUtil novel = loadGbk("简短的开头", "  第一章 相遇", "第一行", "第二行", "Chapter 2 Away", "最后");
        // Text before the first heading forms section 0 under an empty heading, and the leading
        // spaces are trimmed from the heading line.
        assertEquals(Arrays.asList("", "第一章 相遇", "Chapter 2 Away"), novel.index());
        assertEquals("简短的开头", novel.content(0));
        // Lines in a section are joined with "\n", and the heading line itself is left out.
        assertEquals("第一行\n第二行", novel.content(1));
        assertEquals("最后", novel.content(2));
    }

    @Test
    public void looksSectionsUpByHeading() throws Exception {
        NovelUtil novel = loadGbk("第一章 相遇", "故事");
        assertEquals("故事", novel.content("第一章 相遇"));
        // Looking up an absent heading throws IndexOutOfBoundsException instead of returning null.
        assertThrows(IndexOutOfBoundsException.class, () -> novel.content("第九章"));
    }

    @Test
    public void tellsHeadingsFromOtherLines() throws Exception {
        NovelUtil novel = loadGbk("第十二章", "卷三", "第3部", "部分内容", "序章", "3部分", "Chapter 12",
                "集合", "Episode 7", "Chapter", "他走进了房间。");
        // Only the lines listed here are headings. The bare "Chapter" with no number and the other
        // lines all stay as body text.
        assertEquals(Arrays.asList("", "第十二章", "第3部", "序章", "Chapter 12", "Episode 7"), novel.index());
    }
}
