/*
 * Static help text: one description per character plus a final extra-life entry, and two controls
 * texts.
 */
package velrivel;

public final class HelpText {

	/**
	 * Nine entries; the eight characters come in the same order as the sprite folders that Shot
	 * picks for kinds 0 to 7.
	 */
	public static final String characterDescriptions[] = {
			"Rambo, he shoots arrows. ",
			"Knight, he is a chivalrous warrior throws spear. ",
			"Spikey, it shoots spike balls. ",
			"Bomber, it plants bomb. ",
			"Wizard, he throws magical fire. ",
			"Dino, Hot head with very hot breath. ",
			"Alien, it is a super gunner alien. ",
			"Speedy. ",
			"More life, chances to score more points. "
	};

	/**
	 * Entry 0 lists the keypad controls and entry 1 is for touch input; both share the same intro
	 * and separate lines with \r.
	 */
	public static final String controlsHelp[] = {
			"Angry Zombie is an action-packed platformer with high quality graphics" +
					" and numerous characters, each with their own distinctive powers" +
					", which gain strength as you advance in the game.\r\r"
					+ "Game Controls:\r" +
					"Move Left  : Left/4 Key. \r" +
					"Move Right : Right/6 Key. \r" +
					"Jump Left  : 1 Key. \r" +
					"Jump Right : 3 Key. \r" +
					"Shoot\t\t: 5 Key. \r" +
					"Jump\t\t: Up/2 Key. \r",
			"Angry Zombie is an action-packed platformer with high quality graphics" +
					" and numerous characters, each with their own distinctive powers" +
					", which gain strength as you advance in the game.\r\r"
					+ "Game Controls:\r" +
					"Touch on respective buttons for desired action. \r"
	};


}
