// Stand-in for sgui (server-side GUI library): the click kinds a GUI sees, decoded from the game's click input and button.
package eu.pb4.sgui.api;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;

public enum ClickType {
    MOUSE_LEFT(true, false, false, false, false, false, -1),
    MOUSE_RIGHT(false, true, false, false, false, false, -1),
    MOUSE_LEFT_SHIFT(true, false, false, true, false, false, -1),
    MOUSE_RIGHT_SHIFT(false, true, false, true, false, false, -1),
    MOUSE_MIDDLE(false, false, true, false, false, false, -1),
    MOUSE_LEFT_OUTSIDE(true, false, false, false, false, false, -1),
    MOUSE_RIGHT_OUTSIDE(false, true, false, false, false, false, -1),
    MOUSE_DOUBLE_CLICK(false, false, true, false, false, false, -1),
    DROP(false, false, false, false, false, false, -1),
    CTRL_DROP(false, false, false, false, false, false, -1),
    OFFHAND_SWAP(false, false, false, false, true, false, 40),
    NUM_KEY_1(false, false, false, false, true, false, 1),
    NUM_KEY_2(false, false, false, false, true, false, 2),
    NUM_KEY_3(false, false, false, false, true, false, 3),
    NUM_KEY_4(false, false, false, false, true, false, 4),
    NUM_KEY_5(false, false, false, false, true, false, 5),
    NUM_KEY_6(false, false, false, false, true, false, 6),
    NUM_KEY_7(false, false, false, false, true, false, 7),
    NUM_KEY_8(false, false, false, false, true, false, 8),
    NUM_KEY_9(false, false, false, false, true, false, 9),
    MOUSE_LEFT_DRAG_START(true, false, false, false, false, true, 0),
    MOUSE_RIGHT_DRAG_START(false, true, false, false, false, true, 0),
    MOUSE_MIDDLE_DRAG_START(false, false, true, false, false, true, 0),
    MOUSE_LEFT_DRAG_ADD(true, false, false, false, false, true, 1),
    MOUSE_RIGHT_DRAG_ADD(false, true, false, false, false, true, 1),
    MOUSE_MIDDLE_DRAG_ADD(false, false, true, false, false, true, 1),
    MOUSE_LEFT_DRAG_END(true, false, false, false, false, true, 2),
    MOUSE_RIGHT_DRAG_END(false, true, false, false, false, true, 2),
    MOUSE_MIDDLE_DRAG_END(false, false, true, false, false, true, 2),
    UNKNOWN(false, false, false, false, false, false, -1);

    public final boolean isLeft;
    public final boolean isRight;
    public final boolean isMiddle;
    public final boolean shift;
    public final boolean numKey;
    public final boolean isDragging;
    public final int value;

    ClickType(boolean isLeft, boolean isRight, boolean isMiddle, boolean shift, boolean numKey, boolean isDragging, int value) {
        this.isLeft = isLeft;
        this.isRight = isRight;
        this.isMiddle = isMiddle;
        this.shift = shift;
        this.numKey = numKey;
        this.isDragging = isDragging;
        this.value = value;
    }

    public static ClickType toClickType(ContainerInput action, int button, int slot) {
        return switch (action) {
            case PICKUP -> slot == AbstractContainerMenu.SLOT_CLICKED_OUTSIDE
                    ? (button == 0 ? MOUSE_LEFT_OUTSIDE : button == 1 ? MOUSE_RIGHT_OUTSIDE : UNKNOWN)
                    : (button == 0 ? MOUSE_LEFT : button == 1 ? MOUSE_RIGHT : UNKNOWN);
            case QUICK_MOVE -> button == 0 ? MOUSE_LEFT_SHIFT : button == 1 ? MOUSE_RIGHT_SHIFT : UNKNOWN;
            case SWAP -> button == 40 ? OFFHAND_SWAP : button >= 0 && button < 9 ? values()[NUM_KEY_1.ordinal() + button] : UNKNOWN;
            case CLONE -> MOUSE_MIDDLE;
            case THROW -> button == 0 ? DROP : button == 1 ? CTRL_DROP : UNKNOWN;
            case PICKUP_ALL -> MOUSE_DOUBLE_CLICK;
            case QUICK_CRAFT -> {
                int header = AbstractContainerMenu.getQuickcraftHeader(button);
                int type = AbstractContainerMenu.getQuickcraftType(button);
                ClickType[][] table = {
                        {MOUSE_LEFT_DRAG_START, MOUSE_RIGHT_DRAG_START, MOUSE_MIDDLE_DRAG_START},
                        {MOUSE_LEFT_DRAG_ADD, MOUSE_RIGHT_DRAG_ADD, MOUSE_MIDDLE_DRAG_ADD},
                        {MOUSE_LEFT_DRAG_END, MOUSE_RIGHT_DRAG_END, MOUSE_MIDDLE_DRAG_END}};
                yield header < 3 && type < 3 ? table[header][type] : UNKNOWN;
            }
        };
    }
}
