/*
 * Holds constant display strings: one short description for each playable character and two help
 * screens. The two help texts share an intro paragraph and differ only in the control
 * instructions. Their lines are separated by carriage returns, and tabs align the Shoot and Jump
 * rows.
 */
package velrivel;

//game text

public final class GameTexts {

	/**
	 * Nine entries. The first eight are listed in the same order as the attack cases 0 to 7 in
	 * Projectile's constructor switch, so code that indexes this array must stay within positions
	 * 0 to 8.
	 */
	public static final String[] characterDescriptions = {	"Rambo, he shoots arrows. ",
															"Knight, he is a chivalrous warrior throws spear. ",
															"Spikey, it shoots spike balls. ",
															"Bomber, it plants bomb. ",
															"Wizard, he throws magical fire. ",
															"Dino, Hot head with very hot breath. ",
															"Alien, it is a super gunner alien. ",
															"Speedy. ",
															"More life, chances to score more points. "
														};
	
	
	//help
	public static final String[] helpTexts = {
		
													//keys
													"Angry Zombie is an action-packed platformer with high quality " +
													"graphics and numerous characters, each with their own distinctive " +
													"powers, which gain strength as you advance in the game.\r" +
													"\r" +
													"Game Controls:\r" +
													"Move Left  : Left/4 Key. \r" +
													"Move Right : Right/6 Key. \r" +
													"Jump Left  : 1 Key. \r" +
													"Jump Right : 3 Key. \r" +
													"Shoot\t\t: 5 Key. \r" +
													"Jump\t\t: Up/2 Key. \r",
													
													//touch
													"Angry Zombie is an action-packed platformer with high quality " +
													"graphics and numerous characters, each with their own distinctive " +
													"powers, which gain strength as you advance in the game\r" +
													"\r" +
													"Game Controls:\r" +
													"Touch on respective buttons for desired action. \r"
												
											};
	
	
	
	
}
