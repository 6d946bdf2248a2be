/*
 * Mixin accessor interface that exposes AbstractSignEditScreen's private messages array, lets
 * callers read and write its line field, and lets them invoke its setMessage method, so code can
 * read and change sign text in an open editor.
 */
package cc.belrovel.client.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractSignEditScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(AbstractSignEditScreen.class)
public interface AbstractSignEditScreenAccessor {

    @Accessor("messages")
    String[] pphelper$getMessages();

    @Accessor("line")
    int pphelper$getLine();

    @Accessor("line")
    void pphelper$setLine(int line);

    @Invoker("setMessage")
    void pphelper$invokeSetMessage(String message);
}
