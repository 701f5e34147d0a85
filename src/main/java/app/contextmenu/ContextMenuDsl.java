/*
 * Collects context menu entries: each addMenu call lets the caller's block fill in a fresh
 * ESChatContextMenuBuilder, then copies its values into a new ESChatContextMenu that is appended
 * to the public menus list in call order.
 */
package app.contextmenu;

import com.milalia.eptt.android.contextmenus.dsl.ESChatContextMenuBuilder;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.util.CommonUtils;

/**
 * Dsl class to help in populating context menus
 */
public final class ContextMenuDsl {

    public final ArrayList<ESChatContextMenu> menus = new ArrayList<>();

    public final void addMenu(Function1<? super ESChatContextMenuBuilder, Unit> block) {
        CommonUtils.checkNotNullParam(block, "block");

        ArrayList items = this.menus;
        ESChatContextMenuBuilder builder = new ESChatContextMenuBuilder();
        // The block must run before the getters are read, because the new entry copies whatever
        // the builder holds at that moment.
        block.invoke(builder);
        items.add(new ESChatContextMenu(builder.getItemId(), builder.getTitle(), builder.getVisible(), builder.getAction()));
    }
}
