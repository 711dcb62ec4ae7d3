/*
 * Tests AssetLoader by giving it one resource at a time and checking the assets that it holds
 * after finish. A resource is either text lines joined by newlines, or bytes that header and entry
 * write through out into bytes. The fields resource, bytes and out are shared by these helpers:
 * header clears bytes and sets resource to null, and load(name) then takes what has been written.
 * So a binary test calls header, then one or more entry calls, then load(name), while a text test
 * calls load(name, lines), which replaces resource outright.
 */
package app.animation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AssetLoaderTest {

    /**
     * The bytes that every raw resource read returns; null means load(name) takes what out has
     * written so far.
     */
    byte[] resource;
    /**
     * out writes into bytes, so the two stay paired; header resets bytes, so each binary resource
     * starts empty.
     */
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    final DataOutputStream out = new DataOutputStream(bytes);

    // A loader whose context gives the test's resource for every raw resource id
    AssetLoader loader() {
        AssetLoader loader = new AssetLoader();
        loader.fromAndroidResources = true;
        // giving captures the array that resource holds now, so resource must be set before this
        // call; reassigning it afterwards leaves this loader's context unchanged.
        loader.context = giving(RuntimeEnvironment.getApplication(), resource);
        return loader;
    }

    // A context like base that gives resource for every raw resource id. It comes in two pieces,
    // as from a stream that reads in parts: available() counts only the first byte.
    public static ContextWrapper giving(Context base, byte[] resource) {
        // Taken once from base, so that each Resources built in the override reuses base's assets,
        // display metrics and configuration.
        Resources real = base.getResources();
        return new ContextWrapper(base) {
            @Override
            public Resources getResources() {
                return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public InputStream openRawResource(int id) {
                        // Each call returns a new stream from byte 0, so a nested load reads the
                        // same bytes from the start. ByteArrayInputStream clamps the length to the
                        // array's end, so the second piece holds byte 1 onward.
                        return new SequenceInputStream(new ByteArrayInputStream(resource, 0, 1),
                                new ByteArrayInputStream(resource, 1, resource.length));
                    }
                };
            }
        };
    }

    Asset[] load(String name, String... lines) {
        // No newline follows the last line, so the last line ends at the end of the stream.
        resource = String.join("\n", lines).getBytes(StandardCharsets.UTF_8);
        return load(name);
    }

    Asset[] load(String name) {
        // resource is null only after header, so a binary load must come after header and its
        // entries.
        if (resource == null) resource = bytes.toByteArray();
        AssetLoader loader = loader();
        loader.load(name);
        loader.finish();
        return loader.assets;
    }

    @Test
    public void objGivesTheArraysOfItsTriangles() {
        // The two faces share corners 1 and 3, and each face's corners are unrolled in face order:
        // 1, 2, 3, then 1, 3, 4. That gives 6 corners of 3 floats, 18 in all.
        ObjMesh mesh = (ObjMesh) load("quad.obj", "v 0 0 0", "v 1 0 0", "v 1 1 0", "v 0 1 0",
                "vt 0 0", "vt 1 0", "vt 1 1", "vt 0 1", "vn 0 0 1",
                "f 1/1/1 2/2/1 3/3/1", "f 1/1/1 3/3/1 4/4/1")[0];
        assertArrayEquals(new float[] {0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 0, 0, 1, 1, 0, 0, 1, 0},
                mesh.positionArrays.get(0), 0f);
        // Texture coordinates also take three floats per corner, with a third value of 0, so they
        // give the same 18 numbers as the positions.
        assertArrayEquals(new float[] {0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 0, 0, 1, 1, 0, 0, 1, 0},
                mesh.texCoordArrays.get(0), 0f);
        // Index 17 is the z of the sixth corner (6 × 3 - 1), which takes vn 0 0 1.
        assertEquals(1f, mesh.normalArrays.get(0)[17], 0f);
        // The file has no colours; the mesh still gets 4 floats for each of the 6 corners, all 1.
        assertEquals(24, mesh.colorArrays.get(0).length);
        for (float value : mesh.colorArrays.get(0)) assertEquals(1f, value, 0f);
        assertTrue(mesh.hasPositionArrays && mesh.hasTexCoordArrays && mesh.hasNormalArrays && mesh.hasColorArrays);
    }

    @Test
    public void shdrGivesAVertexOrFragmentShader() {
        // The type line gives 'V' or 'F'; every later line ends with a newline in the source,
        // including the last one, which has none in the resource.
        ShaderSource vertex = (ShaderSource) load("star.shdr", "type vertex", "void main() {", "}")[0];
        assertEquals('V', vertex.type);
        assertEquals("void main() {\n}\n", vertex.source);
        assertEquals('F', ((ShaderSource) load("star.shdr", "type fragment", "x")[0]).type);
    }

    @Test
    public void mpGivesACompiledMotionPotion() {
        // "mode multi 3" gives MODE_MULTIPLE with loopCount 3. "nxf rand 2 1" puts its first
        // number in nextIndex and its second in nextBase, while "nxut rand 10 5" puts 10 in
        // timeBase and 5 in randomRange.
        MotionPotion potion = (MotionPotion) load("star.mp", "motionPotion", "mode multi 3", "active 1",
                "frame", "mc 0 fixed 4", "trans y add rand 1 2", "rotate z set turn", "nxf rand 2 1",
                "nxut rand 10 5")[0];
        assertEquals(MotionPotion.MODE_MULTIPLE, potion.mode);
        assertEquals(3, potion.loopCount);
        assertEquals(1, potion.activeFrame);
        assertTrue(potion.compiled);
        assertArrayEquals(new float[] {3, 0, 1, 4, 0}, potion.frames[0].indexOps[0], 0f);
        assertArrayEquals(new float[] {1, 1, 0, 1, 2}, potion.frames[0].valueOps[0], 0f);
        assertArrayEquals(new float[] {2, 0, 2, 0, 0}, potion.frames[0].vectorOps[0], 0f);
        assertEquals('R', potion.frames[0].frameMode);
        assertEquals(2, potion.frames[0].nextIndex);
        assertEquals(1, potion.frames[0].nextBase);
        assertEquals('R', potion.frames[0].timeMode);
        assertEquals(10, potion.frames[0].timeBase);
        assertEquals(5, potion.frames[0].randomRange);

        // A last frame that the end of the file cuts short, before its nxut line, is dropped.
        potion = (MotionPotion) load("cut.mp", "motionPotion", "frame", "vis 1 true", "nxut fixed 5",
                "frame", "vis 0 false")[0];
        // The first frame is kept with its nxut duration of 5; the second frame is dropped and an
        // error is logged.
        assertEquals(1, potion.frames.length);
        assertEquals(5, potion.frames[0].duration);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("MotionPotion Parse Error - No nxut!")));
    }

    @Test
    public void shdrsGivesABundle() {
        // The line "attributes 2 ..." gives the count and then the names. The lines between a
        // shader header and "shader end" become that shader's source, with each line ended by a
        // newline.
        ShaderBundle bundle = (ShaderBundle) load("star.shdrs", "attributes 2 a_Position a_Color",
                "shader: vertex", "v1", "v2", "shader end", "shader: fragment", "f", "shader end")[0];
        assertArrayEquals(new String[] {"a_Position", "a_Color"}, bundle.attributes);
        assertEquals("v1\nv2\n", bundle.vertexSource);
        assertEquals("f\n", bundle.fragmentSource);
    }

    @Test
    public void suckGivesItsOneAssetOfEachType() throws IOException {
        // Type codes 100 to 500 map to types[type / 100 - 1]; for example, 300 maps to index 2,
        // "Shader".
        String[] types = {"Mesh", "Texture", "Shader", "MotionPotion", "Shaders"};
        for (int type = 100; type <= 500; type += 100) {
            // header starts a fresh resource on each pass, so every load sees exactly one entry.
            header("YOU_SUCK");
            entry(type);
            Asset[] assets = load("one.suck");
            assertEquals(1, assets.length);
            assertEquals(types[type / 100 - 1], assets[0].typeName);
            assertEquals("asset" + type, assets[0].name);
        }

        // A wrong header or an unknown type code adds nothing.
        header("YOU_SUCC");
        entry(100);
        assertEquals(0, load("one.suck").length);
        header("YOU_SUCK");
        // An entry named "x" whose type code, 600, matches none of the five; no payload follows
        // it.
        out.writeInt(1);
        out.writeChars("x");
        out.writeInt(600);
        assertEquals(0, load("one.suck").length);
    }

    @Test
    public void suxGivesAllItsAssets() throws IOException {
        header("YOU_SUCK");
        // Four ints come between the header and the entries, and their sum, 5, equals the number
        // of entries written.
        for (int count : new int[] {1, 1, 2, 1}) out.writeInt(count);
        for (int type = 100; type <= 500; type += 100) entry(type);
        Asset[] assets = load("all.sux");
        assertEquals(5, assets.length);
        for (int i = 0; i < 5; i++) assertEquals("asset" + (i + 1) * 100, assets[i].name);
        // Entry 100 ends with block 105 and the int 3.
        assertEquals(3, ((ObjMesh) assets[0]).sectionCount);
        // Entry 200 writes 4 and 2, then a count of 3 and three bytes.
        assertEquals(2, ((TextureData) assets[1]).height);
        assertEquals("main", ((ShaderSource) assets[2]).source);
        assertEquals(1, ((MotionPotion) assets[3]).frames.length);
        // The bundle entry writes its fragment source before its vertex source, so the two are
        // read by code rather than by order.
        assertEquals("frag", ((ShaderBundle) assets[4]).fragmentSource);
    }

    @Test
    public void slackHandsItsLinesToLoadAndLoadTexture() {
        // "texture skip.gif 1 1" adds nothing, so only two assets come back.
        Asset[] assets = load("list.slack", "suck inner.shdr", "texture atlas.png 4 2", "texture skip.gif 1 1");
        assertEquals(2, assets.length);
        // The nested load reads the same resource, the list itself, which is no shader.
        ShaderSource shader = (ShaderSource) assets[0];
        assertEquals("inner.shdr", shader.name);
        assertEquals('N', shader.type);
        assertEquals("", shader.source);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("Shader: create - error!")));
        // The texture's data is the whole resource, the list's own text, because every resource id
        // gives the same bytes.
        TextureData texture = (TextureData) assets[1];
        assertEquals(4, texture.width);
        assertEquals(2, texture.height);
        assertArrayEquals(resource, texture.data);
    }

    @Test
    public void pngGivesATextureAndFinishFreezesTheList() {
        // This is set before loader(), which captures the array.
        resource = new byte[] {(byte) 0x89, 'P', 'N', 'G'};
        AssetLoader loader = loader();
        loader.loadTexture(8, 4, "tiles.png");
        // This name differs from the one above only in case; it adds no asset, because only two
        // assets come back.
        loader.loadTexture(8, 4, "tiles.PNG");
        loader.load("more.obj");
        loader.finish();
        // Loads after finish add nothing; the list keeps the two assets that were loaded before
        // it.
        loader.load("late.obj");
        loader.loadTexture(1, 1, "late.png");
        assertEquals(2, loader.assets.length);
        TextureData texture = (TextureData) loader.assets[0];
        assertEquals(8, texture.width);
        assertEquals(4, texture.height);
        assertArrayEquals(resource, texture.data);
        // more.obj still gives an asset named after it, read from the same four bytes.
        assertEquals("more.obj", loader.assets[1].name);
    }

    // Starts a new binary resource with its 8-char header
    void header(String header) throws IOException {
        bytes.reset();
        resource = null;
        // writeChars writes two bytes per char, so the 8-char header takes 16 bytes.
        out.writeChars(header);
    }

    // A named entry of the given type code with a small payload of that type
    void entry(int type) throws IOException {
        // The name's length in chars: "asset" plus three digits makes 8.
        out.writeInt(8);
        out.writeChars("asset" + type);
        out.writeInt(type);
        switch (type) {
            case 100:
                // Four blocks, coded 101 to 104, each followed by 1, a count of 3 and three floats
                // starting at its code; then block 105 carries 3.
                for (int block = 101; block <= 104; block++) {
                    out.writeInt(block);
                    out.writeInt(1);
                    out.writeInt(3);
                    for (int i = 0; i < 3; i++) out.writeFloat(block + i);
                }
                out.writeInt(105);
                out.writeInt(3);
                break;
            case 200:
                out.writeInt(4);
                out.writeInt(2);
                out.writeInt(3);
                out.write(new byte[] {1, 2, 3});
                break;
            case 300:
                // The shader type char, the source length in chars, then the chars.
                out.writeChar('V');
                out.writeInt(4);
                out.writeChars("main");
                break;
            case 400:
                // A run of records, each a record code followed by its values; the meta record
                // writes 'F', then 7, 8 and 9, then 'N', 0 and 0.
                out.writeInt(MotionPotion.RECORD_RESET);
                out.writeInt(1);
                out.writeInt(MotionPotion.MODE_ONCE);
                out.writeInt(1);
                out.writeLong(5);
                out.writeInt(MotionPotion.RECORD_UPDATETICK);
                out.writeInt(1);
                out.writeInt(MotionPotion.RECORD_META);
                out.writeChar('F');
                for (int i = 0; i < 3; i++) out.writeInt(i + 7);
                out.writeChar('N');
                out.writeInt(0);
                out.writeInt(0);
                // Each of these three records carries a count of 5 and five floats starting at its
                // own code.
                for (int record : new int[] {MotionPotion.RECORD_PARAM, MotionPotion.RECORD_TRANS,
                        MotionPotion.RECORD_ROTATE}) {
                    out.writeInt(record);
                    out.writeInt(1);
                    out.writeInt(5);
                    for (int i = 0; i < 5; i++) out.writeFloat(record + i);
                }
                break;
            default:
                out.writeInt(510);
                out.writeInt(1);
                // writeUTF writes a two-byte length and then the modified UTF-8 bytes, unlike the
                // writeChars strings elsewhere.
                out.writeUTF("a_Position");
                out.writeInt(530);
                out.writeInt(4);
                out.writeChars("frag");
                out.writeInt(520);
                out.writeInt(4);
                out.writeChars("vert");
                break;
        }
    }
}
