// Stand-in for Minecraft's SignBlockEntity: the front and back text of a placed sign.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText();
    private SignText backText = new SignText();

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public SignText getText(boolean front) {
        return front ? frontText : backText;
    }

    /** Replaces one side's text; true when it changed. */
    public boolean setText(SignText text, boolean front) {
        SignText old = getText(front);
        if (front) {
            frontText = text;
        } else {
            backText = text;
        }
        return old != text;
    }
}
