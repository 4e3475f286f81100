// Stand-in of the host (stubs/, see README.md): written for MenuGames, not Minecraft or Fabric Loader code.
package net.minecraft.client;

import static org.lwjgl.glfw.GLFW.*;

import com.mojang.blaze3d.platform.InputConstants;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * Stand-in for the Minecraft client, not the game: a GLFW window of 854x480 at GUI scale 2 (so
 * screens are 427x240) with no world. Screens draw into a Java2D image that is shown in the
 * window; keys, clicks and 20 ticks a second go to the current screen, and with no screen open
 * Escape opens the pause menu.
 */
public class Minecraft {
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    public static final int SCALE = 2;
    private static Minecraft instance;

    public final Font font = new Font();
    public final long window;
    /**
     * The last frame drawn, in GUI pixels.
     */
    public final BufferedImage gui = new BufferedImage(GUI_WIDTH, GUI_HEIGHT, BufferedImage.TYPE_INT_ARGB);
    public Screen screen;
    public double mouseX;
    public double mouseY;

    /**
     * Opens the window (hidden when visible is false) and makes its GL context current here.
     */
    public Minecraft(boolean visible) {
        if (!glfwInit()) throw new IllegalStateException("GLFW could not start (no display?)");
        glfwDefaultWindowHints();
        glfwWindowHint(GLFW_VISIBLE, visible ? GLFW_TRUE : GLFW_FALSE);
        glfwWindowHint(GLFW_RESIZABLE, GLFW_FALSE);
        window = glfwCreateWindow(GUI_WIDTH * SCALE, GUI_HEIGHT * SCALE, "Minecraft (stand-in) with MenuGames", 0, 0);
        if (window == 0) throw new IllegalStateException("GLFW could not open a window");
        glfwMakeContextCurrent(window);
        GL.createCapabilities();
        glfwSwapInterval(1);
        glfwSetKeyCallback(window, (w, key, scancode, action, mods) -> {
            if (action != GLFW_RELEASE) keyPress(key, scancode, mods);
        });
        glfwSetCursorPosCallback(window, (w, x, y) -> {
            mouseX = x / SCALE;
            mouseY = y / SCALE;
        });
        glfwSetMouseButtonCallback(window, (w, button, action, mods) -> {
            if (action == GLFW_PRESS) click(mouseX, mouseY, button);
        });
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /**
     * The game loop, started by the launcher: runs until the window is closed.
     */
    public static void runGame() {
        Minecraft mc = new Minecraft(true);
        long nextTick = System.nanoTime();
        while (!glfwWindowShouldClose(mc.window)) {
            glfwPollEvents();
            while (System.nanoTime() >= nextTick) {
                mc.tick();
                nextTick += 50_000_000L;
            }
            mc.render();
        }
        glfwTerminate();
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    public void keyPress(int key, int scancode, int mods) {
        if (screen != null) {
            screen.keyPressed(new KeyEvent(key, scancode, mods));
        } else if (key == InputConstants.KEY_ESCAPE) {
            setScreen(new PauseScreen());
        }
    }

    public void click(double x, double y, int button) {
        if (screen != null) screen.mouseClicked(new MouseButtonEvent(x, y, button), false);
    }

    public void tick() {
        if (screen != null) screen.tick();
    }

    /**
     * Draws one frame: the current screen and the tooltip of the widget under the pointer.
     */
    public void render() {
        GuiGraphicsExtractor gg = new GuiGraphicsExtractor(gui);
        gg.fill(0, 0, GUI_WIDTH, GUI_HEIGHT, 0xFF3C5A78);
        int mx = (int) mouseX;
        int my = (int) mouseY;
        if (screen == null) {
            gg.text(font, Component.translatable("menu.game"), 8, 8, 0xFFFFFFFF);
        } else {
            screen.extractRenderState(gg, mx, my, 0f);
            for (GuiEventListener child : screen.children()) {
                if (child instanceof AbstractWidget w && w.isHovered() && w.getTooltip() != null) {
                    tooltip(gg, w.getTooltip().message(), mx, my);
                }
            }
        }
        int[] pixels = ((DataBufferInt) gui.getRaster().getDataBuffer()).getData();
        GL11.glRasterPos2f(-1f, 1f);
        GL11.glPixelZoom(SCALE, -SCALE);
        GL11.glDrawPixels(GUI_WIDTH, GUI_HEIGHT, GL12.GL_BGRA, GL12.GL_UNSIGNED_INT_8_8_8_8_REV, pixels);
        glfwSwapBuffers(window);
    }

    private void tooltip(GuiGraphicsExtractor gg, Component text, int mx, int my) {
        int w = font.width(text);
        int x = Math.min(mx + 12, GUI_WIDTH - w - 4);
        int y = Math.max(my - 12, 4);
        gg.fill(x - 3, y - 3, x + w + 3, y + font.lineHeight + 2, 0xF0100010);
        gg.fill(x - 3, y - 3, x + w + 3, y - 2, 0xFF5000FF);
        gg.text(font, text, x, y, 0xFFFFFFFF);
    }
}
