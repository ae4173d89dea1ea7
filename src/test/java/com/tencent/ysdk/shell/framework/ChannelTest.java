package com.tencent.ysdk.shell.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.tencent.ysdk.shell.framework.e.ChannelReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The channel id read from the APK: signing block pairs, the ZIP comment fallback, and none. */
public class ChannelTest extends SdkTestBase {
    /** Pair ids in the APK Signing Block: v2 and v3 signatures (Android's), the channel ("CHNL"). */
    private static final int V2 = 0x7109871a;
    private static final int V3 = 0xf05368c0;
    private static final int CHANNEL = 0x4c4e4843;

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** The game activity of an install whose APK is the file the test built. */
    public static class InstalledGame extends PluginShellExample.GameActivity {
        static String apk;

        @Override
        public String getPackageCodePath() {
            return apk;
        }
    }

    private static byte[] pair(long size, int id, byte[] value) {
        return ByteBuffer.allocate(12 + value.length).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(size).putInt(id).put(value).array();
    }

    private static byte[] pair(int id, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        return pair(4 + bytes.length, id, bytes);
    }

    /** An APK Signing Block holding the given pairs. */
    private static byte[] signingBlock(byte[]... pairs) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] p : pairs) {
            body.write(p);
        }
        long size = body.size() + 8 + 16;
        return ByteBuffer.allocate(8 + body.size() + 24).order(ByteOrder.LITTLE_ENDIAN).putLong(size)
                .put(body.toByteArray()).putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII)).array();
    }

    /** A ZIP with one entry, the signing block (if any) before its central directory, and the comment. */
    private String apk(byte[] block, String comment) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(new byte[]{1, 2, 3});
            out.closeEntry();
            out.setComment(comment);
        }
        byte[] bytes = zip.toByteArray();
        if (block != null) {
            int eocd = bytes.length - 22 - (comment == null ? 0 : comment.getBytes(StandardCharsets.UTF_8).length);
            ByteBuffer eocdBuf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            int cd = eocdBuf.getInt(eocd + 16);
            eocdBuf.putInt(eocd + 16, cd + block.length);
            ByteArrayOutputStream withBlock = new ByteArrayOutputStream();
            withBlock.write(bytes, 0, cd);
            withBlock.write(block);
            withBlock.write(bytes, cd, bytes.length - cd);
            bytes = withBlock.toByteArray();
        }
        File file = dir.newFile();
        Files.write(file.toPath(), bytes);
        return file.getPath();
    }

    @Test
    public void initTakesTheChannelFromTheV2SigningBlockOfTheApk() throws Exception {
        InstalledGame.apk = apk(signingBlock(pair(V2, "signature"), pair(CHANNEL, "channelId=10012345\n")), null);
        Robolectric.buildActivity(InstalledGame.class).setup();
        assertEquals("10012345", YSDKInnerApi.getChannelId());
        assertEquals("10012345", YsdkCore.getInstance().getApkChannelId());
    }

    @Test
    public void anApkWithoutAChannelGivesThePlaceholder() throws Exception {
        InstalledGame.apk = apk(signingBlock(pair(V2, "signature")), null);
        Robolectric.buildActivity(InstalledGame.class).setup();
        assertEquals("00000000", YSDKInnerApi.getChannelId());
    }

    @Test
    public void readerTriesV3ThenV2ThenTheZipComment() throws Exception {
        assertEquals("7", ChannelReader.getChannelId(apk(signingBlock(pair(V3, "sig"), pair(CHANNEL, "channelId=7")), null)));
        assertEquals("8", ChannelReader.getChannelId(apk(null, "channelId=8")));
        // A channel pair without a v2/v3 signature is not read; the comment is.
        assertEquals("9", ChannelReader.getChannelId(apk(signingBlock(pair(CHANNEL, "channelId=1")), "channelId=9")));
        assertNull(ChannelReader.getChannelId(apk(null, null)));
    }

    @Test
    public void malformedChannelDataIsAnErrorNotAChannel() throws Exception {
        // A pair longer than its block makes the signing block unreadable: the comment is used.
        byte[] broken = signingBlock(pair(V2, "sig"), pair(4000, CHANNEL, "channelId=1".getBytes(StandardCharsets.UTF_8)));
        assertEquals("5", ChannelReader.getChannelId(apk(broken, "channelId=5")));
        // Channel bytes that are no Properties text give no channel, and no fallback to the comment.
        assertNull(ChannelReader.getChannelId(apk(signingBlock(pair(V2, "sig"), pair(CHANNEL, "channelId=\\uZZZZ")), "channelId=5")));
        // A file that cannot be read is the caller's IOException.
        assertThrows(IOException.class, () -> ChannelReader.getChannelId(new File(dir.getRoot(), "missing.apk").getPath()));
    }
}
