// Writes res/raw/starfall.sux, the one asset file that the wallpaper reads at start, in the layout
// that AssetLoader's ".sux" branch and the readBinary/loadBinary methods it calls read. From the
// project root: java tools/MakeStarfallSux.java res/raw/starfall.sux
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

public class MakeStarfallSux {
    // The atlas: ROWS x COLUMNS tiles of TILE pixels. Texture width = rows, height = columns.
    static final int ROWS = 4, COLUMNS = 4, TILE = 16;

    // One colour section per colour; motion potion k and the themes' colour k pick row k.
    static final float[][] COLOURS = {
        {1f, 1f, 1f}, {1f, .25f, .25f}, {1f, .6f, .2f}, {1f, 1f, .3f}, {.6f, .8f, 1f},
        {.3f, 1f, .4f}, {.3f, .4f, 1f}, {.7f, .3f, 1f}, {1f, .4f, .8f}, {.3f, 1f, 1f},
        {1f, .84f, 0f}, {1f, 0f, 1f}, {.6f, 1f, 0f}};

    static final String VERTEX =
        "uniform mat4 u_MVPMatrix;\nuniform mat4 u_MVMatrix;\n"
        + "attribute vec4 a_Position;\nattribute vec4 a_Color;\n"
        + "attribute vec3 a_Normal;\nattribute vec3 a_TexCoordinate;\n"
        + "varying vec4 v_Color;\nvarying vec2 v_TexCoordinate;\n"
        + "void main() {\n"
        + "  float facing = abs(normalize(vec3(u_MVMatrix * vec4(a_Normal, 0.0))).z);\n"
        + "  v_Color = a_Color * (0.5 + 0.5 * facing);\n"
        + "  v_TexCoordinate = a_TexCoordinate.xy;\n"
        + "  gl_Position = u_MVPMatrix * a_Position;\n"
        + "}\n";

    static final String FRAGMENT =
        "precision mediump float;\nuniform sampler2D u_Texture;\n"
        + "varying vec4 v_Color;\nvarying vec2 v_TexCoordinate;\n"
        + "void main() {\n"
        + "  gl_FragColor = v_Color * texture2D(u_Texture, v_TexCoordinate);\n"
        + "}\n";

    public static void main(String[] args) throws IOException {
        try (DataOutputStream out = new DataOutputStream(
                new BufferedOutputStream(new FileOutputStream(args[0])))) {
            out.writeChars("YOU_SUCK");
            // Counts of meshes, textures, shaders and motion potions
            out.writeInt(1);
            out.writeInt(1);
            out.writeInt(2);
            out.writeInt(COLOURS.length);

            entry(out, "vertex.shdr", 300);
            shader(out, 'V', VERTEX);
            entry(out, "fragment.shdr", 300);
            shader(out, 'F', FRAGMENT);

            entry(out, "atlas.png", 200);
            byte[] png = atlas();
            out.writeInt(ROWS);
            out.writeInt(COLUMNS);
            out.writeInt(png.length);
            out.write(png);

            // Position sections: 0 the cover, 1 the star. One texture coordinate section, which the
            // wallpaper copies once per atlas tile, one normal section, and a colour section per colour.
            entry(out, "star.obj", 100);
            block(out, 101, quad(.02f, 0, .02f, 0), quad(.008f, 0, .008f, 0));
            block(out, 102, quad(.5f, .5f, -.5f, .5f));
            float[] normals = new float[18];
            for (int i = 2; i < 18; i += 3) normals[i] = 1f;
            block(out, 103, normals);
            float[][] colours = new float[COLOURS.length][24];
            for (int k = 0; k < COLOURS.length; k++)
                for (int i = 0; i < 24; i++) colours[k][i] = i % 4 == 3 ? 1f : COLOURS[k][i % 4];
            block(out, 104, colours);
            // sectionCount: the texture that the mesh's atlas and draws use
            out.writeInt(105);
            out.writeInt(0);

            for (int k = 0; k < COLOURS.length; k++) {
                entry(out, "star" + k + ".mp", 400);
                potion(out, k);
            }
        }
    }

    static void entry(DataOutputStream out, String name, int type) throws IOException {
        out.writeInt(name.length());
        out.writeChars(name);
        out.writeInt(type);
    }

    static void shader(DataOutputStream out, char type, String source) throws IOException {
        out.writeChar(type);
        out.writeInt(source.length());
        out.writeChars(source);
    }

    static void block(DataOutputStream out, int tag, float[]... groups) throws IOException {
        out.writeInt(tag);
        out.writeInt(groups.length);
        for (float[] group : groups) {
            out.writeInt(group.length);
            for (float value : group) out.writeFloat(value);
        }
    }

    // Two counter-clockwise triangles facing +z, 3 floats a vertex (the third 0): the corners of a
    // square, scaled and moved. quad(h, 0, h, 0) is a square of half-size h about the origin, and
    // quad(.5f, .5f, -.5f, .5f) its texture coordinates, 0 to 1 with v going down.
    static float[] quad(float scaleX, float moveX, float scaleY, float moveY) {
        float[] corners = {-1, -1, 1, -1, 1, 1, -1, -1, 1, 1, -1, 1};
        float[] quad = new float[18];
        for (int v = 0; v < 6; v++) {
            quad[v * 3] = moveX + scaleX * corners[v * 2];
            quad[v * 3 + 1] = moveY + scaleY * corners[v * 2 + 1];
        }
        return quad;
    }

    // One white shape a tile on transparent black: discs, squares, diamonds and bars of four sizes.
    // Tile t sits in column t % COLUMNS and, from the top, row ROWS - 1 - t / COLUMNS, where the
    // wallpaper's atlas copies put it.
    static byte[] atlas() throws IOException {
        BufferedImage image = new BufferedImage(COLUMNS * TILE, ROWS * TILE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        for (int t = 0; t < ROWS * COLUMNS; t++) {
            int x = (t % COLUMNS) * TILE, y = (ROWS - 1 - t / COLUMNS) * TILE;
            int r = 3 + t / COLUMNS, m = TILE / 2;
            switch (t % 4) {
                case 0: g.fillOval(x + m - r, y + m - r, 2 * r, 2 * r); break;
                case 1: g.fillRect(x + m - r, y + m - r, 2 * r, 2 * r); break;
                case 2: g.fillPolygon(new int[] {x + m, x + m + r, x + m, x + m - r},
                        new int[] {y + m - r, y + m, y + m + r, y + m}, 4); break;
                default: g.fillRect(x + m - r, y + m - 1, 2 * r, 3); break;
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    // Motion potion k (MotionPotion.readBinary): a reset section, then frames of four records.
    // Frame 0 shows both shapes in colour k, the star on position section 1 and tile 9; frame 1
    // then turns the star and steps it through tiles 9 to 11, again every 150 to 249 ms.
    static void potion(DataOutputStream out, int k) throws IOException {
        out.writeInt(401);
        out.writeInt(0);  // activeFrame: the themes pick the potion that runs
        out.writeInt(0);  // mode: loop
        out.writeInt(0);  // loopCount
        out.writeLong(0); // timestamp
        out.writeInt(402);
        out.writeInt(2);
        // nxut fixed 0; no nxf, so it steps on to frame 1
        frame(out, 'F', 0, 0, 0, 'N', 0, 0,
                new float[][] {{0, 0, 1, 0, 0}, {0, 1, 1, 1, 0}, {3, 0, 1, k, 0}, {3, 1, 1, k, 0},
                        {2, 0, 1, 0, 0}, {2, 1, 1, 9, 0}, {4, 0, 2, 0, 0}, {4, 1, 2, 0, 0}},
                new float[0][]);
        // nxut rand 150 100; nxf fixed 1; mt 1 rand 3 9; rotate z add fixed 10
        frame(out, 'R', 150, 100, 0, 'F', 1, 0,
                new float[][] {{2, 1, 0, 3, 9}},
                new float[][] {{2, 1, 1, 10, 0}});
    }

    static void frame(DataOutputStream out, char timeMode, int timeBase, int randomRange,
            int duration, char frameMode, int nextIndex, int nextBase, float[][] params,
            float[][] rotations)
            throws IOException {
        out.writeInt(421);
        out.writeChar(timeMode);
        out.writeInt(timeBase);
        out.writeInt(randomRange);
        out.writeInt(duration);
        out.writeChar(frameMode);
        out.writeInt(nextIndex);
        out.writeInt(nextBase);
        block(out, 422, params);
        block(out, 423);
        block(out, 424, rotations);
    }
}
