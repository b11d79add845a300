package com.galtaria.hextale.client.render;

import com.galtaria.hextale.Hextale;
import com.galtaria.hextale.registry.ModItems;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.jspecify.annotations.Nullable;

/**
 * The client side of the researcher's clothes: a model layer for each piece, and the
 * {@link IClientItemExtensions} binding each piece to its model and texture.
 */
public final class ResearcherClothesClient {

	/** The texture shared by every piece. */
	public static final Identifier TEXTURE = Hextale.id("textures/entity/equipment/humanoid/researcher_robe.png");

	public enum Piece {
		/**
		 * Items are wrapped in suppliers, so they are looked up only when get() is called, not
		 * when the enum loads.
		 */
		HOOD("researcher_hood", ResearcherHoodLayer::createLayer, () -> ModItems.RESEARCHER_HOOD.get(), -3.5f, 1f),
		ROBE("researcher_robe", ResearcherRobeLayer::createLayer, () -> ModItems.RESEARCHER_ROBE.get(), 9.5f, 0.55f),
		TROUSERS("researcher_trousers", ResearcherTrousersLayer::createLayer, () -> ModItems.RESEARCHER_TROUSERS.get(), 16.5f, 1.0f),
		BOOTS("researcher_boots", ResearcherBootsLayer::createLayer, () -> ModItems.RESEARCHER_BOOTS.get(), 20.5f, 1.15f);

		public final ModelLayerLocation layer;
		final Supplier<LayerDefinition> definition;
		final Supplier<Item> item;
		/** The piece's vertical centre, in model pixels (y down). */
		final float centreY;
		/** The piece's display scale. */
		final float scale;

		Piece(String path, Supplier<LayerDefinition> definition, Supplier<Item> item,
			  float centreY, float scale) {
			// Each piece's layer id comes from its path, with the "main" layer name.
			this.layer = new ModelLayerLocation(Hextale.id(path), "main");
			this.definition = definition;
			this.item = item;
			this.centreY = centreY;
			this.scale = scale;
		}
	}

	/**
	 * Filled only by bake. Until then the lookup below finds nothing and the original model is
	 * used.
	 */
	private static final Map<Piece, HumanoidModel<HumanoidRenderState>> WORN =
			new EnumMap<>(Piece.class);

	private ResearcherClothesClient() {
	}

	/** Registers each piece's layer definition. */
	public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
		for (Piece piece : Piece.values()) {
			event.registerLayerDefinition(piece.layer, piece.definition);
		}
	}

	/** Bakes each piece's worn model. */
	public static void bake(EntityRenderersEvent.AddLayers event) {
		for (Piece piece : Piece.values()) {
			// Baking again replaces each piece's model, keeping one per piece.
			WORN.put(piece, new HumanoidModel<>(event.getEntityModels().bakeLayer(piece.layer)));
		}
	}

	/** Binds each piece's item to its worn model and the shared texture; baby layers keep the
	 * original model. */
	public static void registerExtensions(RegisterClientExtensionsEvent event) {
		for (Piece piece : Piece.values()) {
			// Each extension captures its own piece, so the lookup picks that piece's model.
			event.registerItem(new IClientItemExtensions() {
				@Override
				public Model getHumanoidArmorModel(ItemStack stack, EquipmentClientInfo.LayerType layerType, Model original) {
					@Nullable HumanoidModel<HumanoidRenderState> worn = WORN.get(piece);
					// Baby armour layers, and any piece not yet baked, fall back to the original
					// model.
					return worn != null && layerType != EquipmentClientInfo.LayerType.HUMANOID_BABY
							? worn
							: original;
				}

				/* Every piece shares one texture. */
				@Override
				public Identifier getArmorTexture(ItemStack stack, EquipmentClientInfo.LayerType type,
												  EquipmentClientInfo.Layer layer, Identifier fallback) {
					return TEXTURE;
				}
			}, piece.item.get());
		}
	}
}
