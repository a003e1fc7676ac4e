/*
 * Cuts 18-pixel effect icons out of two GUI sprite sheets and saves each one as its own PNG, named
 * after an effect. main loads both sheets once through readSheet, then walks EFFECT_NAMES in
 * order. Only a name's position in the list picks its sheet and cell, so reordering or inserting
 * names changes which icon each file gets.
 */
package xol.lostinfinity.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Copies the custom effect icons from the sprite atlases.
 */
public class EffectIconGenerator {

	private static final int CELL_SIZE = 18;
	/**
	 * Icons begin at this row of cells, so the first icon's top edge sits at 11 * 18 = 198 pixels.
	 */
	private static final int ICON_ROW = 11;
	private static final List<String> EFFECT_NAMES = List.of(
			"security_clearance",
			"ironheart",
			"adrenaline",
			"ultraheavy",
			"gravitational",
			"vulnerability",
			"plague",
			"shocked",
			"dimensional_tear",
			"protected",
			"rampaging",
			"racing_heart",
			"armored",
			"charging",
			"nullified",
			"contagious",
			"tethered",
			"blighted",
			"intangible",
			"last_breath",
			"nitrous",
			"shattered",
			"blood_toxin",
			"spectral",
			"distortion",
			"phased",
			"potion_affinity",
			"otherworldly",
			"spontaneous_combustion",
			"planesplit",
			"unleashing",
			"miasma",
			"transfusion",
			"supersonic",
			"acidic",
			"fracture",
			"feared",
			"terrified",
			"supercharged"
	);

	public static void main(String[] args) throws IOException {
		File outputDir = new File("src/main/resources/assets/lostinfinity/textures/mob_effect");
		outputDir.mkdirs();

		BufferedImage firstSheet = readSheet("potion_icons.png");
		BufferedImage secondSheet = readSheet("potion_icons2.png");

		for (int effectIndex = 0; effectIndex < EFFECT_NAMES.size(); effectIndex++) {
			String effectName = EFFECT_NAMES.get(effectIndex);
			// The first 24 icons are on the first sheet, the rest on the second; 8 icons per row.
			int sheetIndex = effectIndex < 24 ? 0 : 1;
			// Index 30 maps to slot 6 on the second sheet, giving x = 6 * 18 = 108 and y = 11 * 18
			// = 198. Index 15 stays slot 15 on the first sheet, giving x = 126 and y = 216.
			int slot = effectIndex < 24 ? effectIndex : effectIndex - 24;
			BufferedImage sheet = sheetIndex == 0 ? firstSheet : secondSheet;
			int sourceX = (slot % 8) * CELL_SIZE;
			int sourceY = (ICON_ROW + (slot / 8)) * CELL_SIZE;
			// getSubimage throws RasterFormatException if a cell falls outside its sheet.
			BufferedImage image = sheet.getSubimage(sourceX, sourceY, CELL_SIZE, CELL_SIZE);
			File outputFile = new File(outputDir, effectName + ".png");
			ImageIO.write(image, "PNG", outputFile);
			System.out.println("Converted: " + effectName + ".png");
		}

		System.out.println("Converted all " + EFFECT_NAMES.size() + " source effect icons!");
	}

	private static BufferedImage readSheet(String name) throws IOException {
		File source = new File("src/main/resources/assets/lostinfinity/textures/gui", name);
		// ImageIO.read returns null when no reader accepts the file.
		return ImageIO.read(source);
	}
}
