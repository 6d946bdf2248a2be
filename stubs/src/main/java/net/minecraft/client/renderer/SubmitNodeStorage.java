// Stand-in for Minecraft's submission storage: each submission is recorded as one printed line.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.rendertype.RenderType;

import java.util.ArrayList;
import java.util.List;

public class SubmitNodeStorage implements SubmitNodeCollector {
    public final List<String> lines = new ArrayList<>();

    @Override
    public void submitModel(String model, RenderType renderType, int tint) {
        lines.add(String.format("model %s %s 0x%08X", model, renderType.name(), tint));
    }
}
