/*
 * Creates one block entity type per storage block, each bound to its block and constructor,
 * registers it under the mod's namespace and keeps it in a static field. The fields stay null
 * until register runs, and the shown block entity constructors read them, so register has to run
 * before any of those block entities is built, and after the blocks it references in ModBlocks
 * exist. Once registered, every type is also passed to the Polymer block utilities.
 */
package net.bratania.polystorage.block.entity;

import eu.pb4.polymer.core.api.block.PolymerBlockUtils;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.block.ModBlocks;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class ModBlockEntities {
    public static BlockEntityType<StorageCrateBlockEntity> STORAGE_CRATE;
    public static BlockEntityType<CableBlockEntity> CABLE;
    public static BlockEntityType<StorageInterfaceBlockEntity> STORAGE_INTERFACE;
    public static BlockEntityType<AssemblerBlockEntity> ASSEMBLER;
    public static BlockEntityType<CrafterBlockEntity> CRAFTER;
    public static BlockEntityType<MonitorBlockEntity> MONITOR;
    public static BlockEntityType<CompactorBlockEntity> COMPACTOR;

    public static void register() {
        // The name given to PolyStorage.id here is the id saved block entity data refers to, so
        // renaming it would leave existing data pointing at an unknown type.
        STORAGE_CRATE = Registry.register(
                BuiltInRegistries.BLOCK_ENTITY_TYPE,
                PolyStorage.id("storage_crate"),
                FabricBlockEntityTypeBuilder.create(StorageCrateBlockEntity::new, ModBlocks.STORAGE_CRATE).build()
        );
        CABLE = Registry.register(
                BuiltInRegistries.BLOCK_ENTITY_TYPE,
                PolyStorage.id("cable"),
                FabricBlockEntityTypeBuilder.create(CableBlockEntity::new, ModBlocks.CABLE).build()
        );
        STORAGE_INTERFACE = Registry.register(
                BuiltInRegistries.BLOCK_ENTITY_TYPE,
                PolyStorage.id("storage_interface"),
                FabricBlockEntityTypeBuilder.create(StorageInterfaceBlockEntity::new, ModBlocks.STORAGE_INTERFACE).build()
        );
        ASSEMBLER = Registry.register(
                BuiltInRegistries.BLOCK_ENTITY_TYPE,
                PolyStorage.id("assembler"),
                FabricBlockEntityTypeBuilder.create(AssemblerBlockEntity::new, ModBlocks.ASSEMBLER).build()
        );
        CRAFTER = Registry.register(
                BuiltInRegistries.BLOCK_ENTITY_TYPE,
                PolyStorage.id("crafter"),
                FabricBlockEntityTypeBuilder.create(CrafterBlockEntity::new, ModBlocks.CRAFTER).build()
        );
        MONITOR = Registry.register(
                BuiltInRegistries.BLOCK_ENTITY_TYPE,
                PolyStorage.id("monitor"),
                FabricBlockEntityTypeBuilder.create(MonitorBlockEntity::new, ModBlocks.MONITOR).build()
        );
        COMPACTOR = Registry.register(
                BuiltInRegistries.BLOCK_ENTITY_TYPE,
                PolyStorage.id("compactor"),
                FabricBlockEntityTypeBuilder.create(CompactorBlockEntity::new, ModBlocks.COMPACTOR).build()
        );

        // These calls take the types produced above, so they must stay after the registrations; a
        // new type added above would be passed here the same way.
        PolymerBlockUtils.registerBlockEntity(STORAGE_CRATE);
        PolymerBlockUtils.registerBlockEntity(CABLE);
        PolymerBlockUtils.registerBlockEntity(STORAGE_INTERFACE);
        PolymerBlockUtils.registerBlockEntity(ASSEMBLER);
        PolymerBlockUtils.registerBlockEntity(CRAFTER);
        PolymerBlockUtils.registerBlockEntity(MONITOR);
        PolymerBlockUtils.registerBlockEntity(COMPACTOR);
    }
}
