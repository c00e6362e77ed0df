/*
 * Runs the same split-and-join checks against both ChunkedFileManager classes, the one in this
 * package and the one in com.obvavik.common, through a small Tool interface so each test only
 * picks which class to drive. splitAndJoin writes random bytes, cuts them with a 10000-byte limit,
 * appends the chunks back in ID order and compares the result with the source.
 * emptySourceAndDotlessName checks that an empty source gives one empty chunk and that a name
 * without a dot is kept whole. Each run gets fresh folders from the TemporaryFolder rule.
 */
package com.obvavik.common.filechunks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Both chunk tools split a file into chunks that join back into it. */
public class ChunkToolTest {

    /**
     * Mirrors the two static methods so that either class can be passed around as a value.
     */
    interface Tool {
        boolean createChunks(File source, File dir, String name, long chunkSize);
        boolean addChunkToFile(FileOutputStream out, InputStream in);
    }

    static final Tool TOOL_002 = new Tool() {
        public boolean createChunks(File s, File d, String n, long c) { return ChunkedFileManager.createChunks(s, d, n, c); }
        public boolean addChunkToFile(FileOutputStream o, InputStream i) { return ChunkedFileManager.addChunkToFile(o, i); }
    };

    static final Tool TOOL_001 = new Tool() {
        public boolean createChunks(File s, File d, String n, long c) { return com.obvavik.common.ChunkedFileManager.createChunks(s, d, n, c); }
        public boolean addChunkToFile(FileOutputStream o, InputStream i) { return com.obvavik.common.ChunkedFileManager.addChunkToFile(o, i); }
    };

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private void splitAndJoin(Tool tool) throws Exception {
        byte[] data = new byte[30000];
        // A fixed seed keeps the bytes, and so any failure, the same on every run.
        new Random(7).nextBytes(data);
        File source = tmp.newFile();
        Files.write(source.toPath(), data);
        File dir = tmp.newFolder();
        assertTrue(tool.createChunks(source, dir, "model.xml", 10000));

        // split only between 4056-byte reads: two reads (8112 bytes) a chunk
        String[] names = dir.list();
        // With full reads, the 30000 bytes arrive as seven reads of 4056 and one of 1608, which
        // gives chunks of 8112, 8112, 8112 and 5664 bytes.
        assertEquals(4, names.length);
        File joined = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(joined)) {
            for (int i = 0; i < names.length; i++) {
                // Names are rebuilt from the ID rather than taken from dir.list(), whose order is
                // not fixed, so the chunks join in the order they were cut.
                File chunk = new File(dir, "model_" + i + ".slnchnk");
                assertTrue(chunk.length() <= 10000);
                try (InputStream in = new FileInputStream(chunk)) {
                    assertTrue(tool.addChunkToFile(out, in));
                }
            }
        }
        assertArrayEquals(data, Files.readAllBytes(joined.toPath()));
    }

    private void emptySourceAndDotlessName(Tool tool) throws Exception {
        File dir = tmp.newFolder();
        // tmp.newFile() is an empty file, and "data" has no dot, so the single chunk keeps the
        // whole name.
        assertTrue(tool.createChunks(tmp.newFile(), dir, "data", 100));
        assertArrayEquals(new String[] {"data_0.slnchnk"}, dir.list());
        assertEquals(0, new File(dir, "data_0.slnchnk").length());
    }

    @Test
    public void chunkTool002() throws Exception {
        splitAndJoin(TOOL_002);
        emptySourceAndDotlessName(TOOL_002);
    }

    @Test
    public void chunkTool001() throws Exception {
        splitAndJoin(TOOL_001);
        emptySourceAndDotlessName(TOOL_001);
    }
}
