// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.client.renderer.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;

/** Draws a player-like entity with its model and layers. */
public class AvatarRenderer<T extends Avatar & ClientAvatarEntity> implements RenderLayerParent<AvatarRenderState, PlayerModel> {
    private final PlayerModel model;
    private final List<RenderLayer<AvatarRenderState, PlayerModel>> layers = new ArrayList<>();

    public AvatarRenderer(PlayerModel model) {
        this.model = model;
    }

    @Override
    public PlayerModel getModel() {
        return model;
    }

    /**
     * Layers are only stored here and nothing draws them, while the host's renderer submits each
     * layer every frame.
     */
    public boolean addLayer(RenderLayer<AvatarRenderState, PlayerModel> layer) {
        return layers.add(layer);
    }
}
