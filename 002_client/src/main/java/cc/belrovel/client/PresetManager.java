/*
 * Saves, loads, imports, exports and deletes named key-binding presets as JSON files under the run
 * directory's config folder, and remembers the active preset name in a separate text file. init
 * must run first, since listPresets, savePreset, loadPreset, exportPreset and deletePreset return
 * early while presetsDir is null. A preset has three sections: "primary" maps each KeyMapping name
 * to its saveString, "extras" maps names to key-code arrays from ExtraBindings, and "combos" maps
 * names to modifier/trigger pairs from ComboBindings. Errors are swallowed, so a failed operation
 * simply does nothing further.
 */
package cc.belrovel.client;

import cc.belrovel.client.mixin.KeyMappingAccessor;
import cc.belrovel.client.mixin.KeyMappingStateAccessor;

import com.mojang.blaze3d.platform.InputConstants;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.KeyMapping;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

@Environment(EnvType.CLIENT)
public final class PresetManager {

	/**
	 * Pretty printing makes saved presets indented JSON; the same instance also parses loaded and
	 * imported files.
	 */
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	private static Path presetsDir;
	private static Path activeFile;
	/**
	 * Empty means no preset is active; it is only changed through init and setActive.
	 */
	private static String activePreset = "";

	private PresetManager() {}

	/** Locates the presets directory and restores the active preset name. */
	public static void init( File runDir ) {
		presetsDir = runDir.toPath().resolve( "config/key-binding-overhaul-presets" );
		activeFile = runDir.toPath().resolve( "config/key-binding-overhaul-active.txt" );
		try {
			// trim drops a trailing newline; a missing or unreadable file leaves no preset active.
			activePreset = Files.readString( activeFile ).trim();
		} catch( IOException ignored ) {
			activePreset = "";
		}
	}

	public static String getActive() {
		return activePreset;
	}

	public static List<String> listPresets() {
		// Before init, or before any preset has been saved, there is nothing to list.
		if( presetsDir == null || !Files.isDirectory( presetsDir ) ) return List.of();
		try( Stream<Path> stream = Files.list( presetsDir ) ) {
			// Listed names come from file names, so they are sanitized: a preset saved as "a/b" is
			// written to "a_b.json" and listed as "a_b". Sorting ignores case, so "alpha" comes
			// before "Beta".
			return stream
					.filter( p -> p.toString().endsWith( ".json" ) )
					.map( p -> p.getFileName().toString().replace( ".json", "" ) )
					.sorted( String::compareToIgnoreCase )
					.collect( Collectors.toList() );
		} catch( IOException e ) {
			return List.of();
		}
	}

	/** Saves the current live binding state as a KBO preset JSON. */
	public static void savePreset( String name ) {
		if( name == null || name.isBlank() || presetsDir == null ) return;
		JsonObject root = new JsonObject();
		root.addProperty( "name", name );
		root.add( "primary", buildPrimaryJson() );
		root.add( "extras",  buildExtrasJson()  );
		root.add( "combos",  buildCombosJson()  );

		try {
			Files.createDirectories( presetsDir );
			// Only the file name is sanitized; the "name" property keeps the name as given.
			Path dest = presetsDir.resolve( sanitize( name ) + ".json" );
			Files.writeString( dest, GSON.toJson( root ) );
			// The active name changes only after the file was written, so a failed write leaves it
			// as it was.
			setActive( name );
		} catch( Exception ignored ) {}
	}

	/** Resets primary bindings to their defaults, clears extras/combos, and saves as {@code name}. */
	public static void createFromDefaults( String name ) {
		// The cast works because the KeyMappingStateAccessor mixin is applied to every KeyMapping.
		for( KeyMapping kb : KeyMappingAccessor.getAllKeyMappings().values() ) {
			kb.setKey( ((KeyMappingStateAccessor) kb).kboGetDefaultKey() );
		}
		// Rebuilds the key-code lookup after the rebinding.
		KeyMapping.resetMapping();
		ExtraBindings.loadFrom( new HashMap<>() );
		ComboBindings.loadFrom( new HashMap<>() );
		// The bindings above are reset even if savePreset then rejects a blank name.
		savePreset( name );
	}

	/** Auto-saves the current preset first, then loads and applies {@code name}. */
	public static void loadPreset( String name ) {
		if( presetsDir == null ) return;
		Path p = presetsDir.resolve( sanitize( name ) + ".json" );
		// A missing file means nothing happens, not even the auto-save below.
		if( !Files.exists( p ) ) return;

		// Reloading the active preset skips the save, so unsaved live changes are replaced by the
		// file's contents.
		if( !activePreset.isBlank() && !activePreset.equals( name ) ) {
			savePreset( activePreset );
		}

		try {
			// A missing section makes getAsJsonObject return null, which the parse helpers and
			// applyPrimary treat as empty.
			JsonObject root = GSON.fromJson( Files.readString( p ), JsonObject.class );
			// Extras and combos are parsed before anything is applied, so a malformed section
			// leaves the live bindings and the active name as they were.
			Map<String, Set<Integer>> extras = parseExtras( root.getAsJsonObject( "extras" ) );
			Map<String, Set<ComboBindings.ComboEntry>> combos = parseCombos( root.getAsJsonObject( "combos" ) );
			applyPrimary( root.getAsJsonObject( "primary" ) );
			ExtraBindings.loadFrom( extras );
			ComboBindings.loadFrom( combos );
			// Reached only if every step above succeeded.
			setActive( name );
		} catch( Exception ignored ) {}
	}

	public static void exportPreset( String name ) {
		if( presetsDir == null ) return;
		Path src = presetsDir.resolve( sanitize( name ) + ".json" );
		if( !Files.exists( src ) ) return;
		// Suggests the sanitized preset name in the user's home directory.
		String defaultDest = System.getProperty( "user.home" ) + "/" + sanitize( name ) + ".json";
		try( MemoryStack stack = MemoryStack.stackPush() ) {
			PointerBuffer pb = stack.mallocPointer( 1 );
			// A single "*.json" pattern is placed in stack memory; flip sets the limit so the
			// dialog sees exactly one filter.
			pb.put( stack.UTF8( "*.json" ) ).flip();
			String dest = TinyFileDialogs.tinyfd_saveFileDialog( "Export Preset", defaultDest, pb, "JSON Preset" );
			// A null result means the dialog was cancelled.
			if( dest == null ) return;
			// For example, "backup" becomes "backup.json".
			if( !dest.endsWith( ".json" ) ) dest += ".json";
			Files.copy( src, Path.of( dest ), StandardCopyOption.REPLACE_EXISTING );
		} catch( Exception ignored ) {}
	}

	/** Returns the name of the imported preset, or null on failure/cancel. */
	public static String importPreset() {
		// Before init the dialog opens in the home directory, though the later write then fails
		// and returns null.
		String defaultDir = presetsDir != null ? presetsDir.toString() : System.getProperty( "user.home" );
		try( MemoryStack stack = MemoryStack.stackPush() ) {
			PointerBuffer pb = stack.mallocPointer( 1 );
			pb.put( stack.UTF8( "*.json" ) ).flip();
			String src = TinyFileDialogs.tinyfd_openFileDialog( "Import Preset", defaultDir, pb, "JSON Preset", false );
			if( src == null ) return null;
			String content = Files.readString( Path.of( src ) );
			JsonObject root = GSON.fromJson( content, JsonObject.class );
			// With no "name" property the file name is used, so "/tmp/Speedrun.json" imports as
			// "Speedrun".
			String name = root.has( "name" )
					? root.get( "name" ).getAsString()
					: Path.of( src ).getFileName().toString().replace( ".json", "" );
			if( name.isBlank() ) name = "Imported";
			Files.createDirectories( presetsDir );
			// The content is copied unchanged and replaces a preset of the same name; it is
			// neither applied nor made active here.
			Files.writeString( presetsDir.resolve( sanitize( name ) + ".json" ), content );
			return name;
		} catch( Exception ignored ) {
			return null;
		}
	}

	public static void deletePreset( String name ) {
		if( presetsDir == null ) return;
		try {
			Files.deleteIfExists( presetsDir.resolve( sanitize( name ) + ".json" ) );
			// Deleting the active preset leaves no preset active.
			if( name.equals( activePreset ) ) setActive( "" );
		} catch( IOException ignored ) {}
	}

	// ── Private helpers ───────────────────────────────────────────────────────

	private static JsonObject buildPrimaryJson() {
		JsonObject obj = new JsonObject();
		for( Map.Entry<String, KeyMapping> e : KeyMappingAccessor.getAllKeyMappings().entrySet() ) {
			// saveString output is what applyPrimary later parses back with InputConstants.getKey.
			obj.addProperty( e.getKey(), e.getValue().saveString() );
		}
		return obj;
	}

	private static JsonObject buildExtrasJson() {
		JsonObject obj = new JsonObject();
		for( Map.Entry<String, Set<Integer>> e : ExtraBindings.getAll().entrySet() ) {
			JsonArray arr = new JsonArray();
			// The array follows the set's iteration order.
			e.getValue().forEach( arr::add );
			obj.add( e.getKey(), arr );
		}
		return obj;
	}

	private static JsonObject buildCombosJson() {
		JsonObject obj = new JsonObject();
		for( Map.Entry<String, Set<ComboBindings.ComboEntry>> e : ComboBindings.getAll().entrySet() ) {
			JsonArray arr = new JsonArray();
			for( ComboBindings.ComboEntry ce : e.getValue() ) {
				JsonObject ceObj = new JsonObject();
				// Each entry becomes an object such as {"modifier": 341, "trigger": 70}.
				ceObj.addProperty( "modifier", ce.modifierCode() );
				ceObj.addProperty( "trigger",  ce.triggerCode() );
				arr.add( ceObj );
			}
			obj.add( e.getKey(), arr );
		}
		return obj;
	}

	private static void applyPrimary( JsonObject obj ) {
		Map<String, KeyMapping> all = KeyMappingAccessor.getAllKeyMappings();
		// Every mapping is unbound first, so one absent from the preset ends up UNKNOWN instead of
		// keeping its current key.
		for( KeyMapping kb : all.values() ) {
			kb.setKey( InputConstants.UNKNOWN );
		}
		if( obj != null ) {
			for( Map.Entry<String, JsonElement> e : obj.entrySet() ) {
				KeyMapping kb = all.get( e.getKey() );
				// Names with no registered mapping are skipped.
				if( kb == null ) continue;
				try {
					// An unparsable value leaves only that mapping UNKNOWN; the rest still load.
					kb.setKey( InputConstants.getKey( e.getValue().getAsString() ) );
				} catch( Exception ignored ) {}
			}
		}
		// Runs once after all setKey calls, including when the primary section is missing.
		KeyMapping.resetMapping();
	}

	private static Map<String, Set<Integer>> parseExtras( JsonObject obj ) {
		Map<String, Set<Integer>> map = new HashMap<>();
		if( obj == null ) return map;
		for( Map.Entry<String, JsonElement> e : obj.entrySet() ) {
			Set<Integer> codes = new HashSet<>();
			// A non-array value or non-numeric element throws, which aborts loadPreset before
			// anything is applied.
			e.getValue().getAsJsonArray().forEach( el -> codes.add( el.getAsInt() ) );
			// Duplicates collapse, so [32, 32] gives {32}, and an empty array adds no entry.
			if( !codes.isEmpty() ) map.put( e.getKey(), codes );
		}
		return map;
	}

	private static Map<String, Set<ComboBindings.ComboEntry>> parseCombos( JsonObject obj ) {
		Map<String, Set<ComboBindings.ComboEntry>> map = new HashMap<>();
		if( obj == null ) return map;
		for( Map.Entry<String, JsonElement> e : obj.entrySet() ) {
			Set<ComboBindings.ComboEntry> set = new HashSet<>();
			e.getValue().getAsJsonArray().forEach( el -> {
				JsonObject ce = el.getAsJsonObject();
				set.add( new ComboBindings.ComboEntry(
						ce.get( "modifier" ).getAsInt(),
						ce.get( "trigger"  ).getAsInt()
				) );
			} );
			if( !set.isEmpty() ) map.put( e.getKey(), set );
		}
		return map;
	}

	private static void setActive( String name ) {
		// The in-memory name changes even when init has not run or the write fails.
		activePreset = name;
		if( activeFile == null ) return;
		try {
			Files.createDirectories( activeFile.getParent() );
			Files.writeString( activeFile, name );
		} catch( IOException ignored ) {}
	}

	private static String sanitize( String name ) {
		// Each of \ / : * ? " < > | becomes "_", so "PvP: main" maps to "PvP_ main", and "a/b" and
		// "a:b" share the file "a_b.json".
		return name.replaceAll( "[\\\\/:*?\"<>|]", "_" );
	}
}
