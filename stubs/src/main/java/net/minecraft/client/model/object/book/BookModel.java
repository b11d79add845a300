// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.model.object.book;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderTypes;

/** The enchanting-table book's model. */
public class BookModel extends Model<BookModel.State> {
    public BookModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
    }

    /** The book's pose: its animation time, how far each page has flipped and how far it is open. */
    public record State(float time, float leftFlip, float rightFlip, float open) {
        public static State forAnimation(float time, float leftFlip, float rightFlip, float open) {
            return new State(time, leftFlip, rightFlip, open);
        }
    }
}
