package velrivel;

import javax.microedition.midlet.MIDlet;

// MIDlet main class for Angry Zombie game.
// Handles app lifecycle and delegates to GameCanvas for rendering.
public class AngryZombie extends MIDlet {

	// Main game canvas and rendering object
	public GameCanvas canvas = new GameCanvas(this);

	// Constructor: sets up thread and sets display to GameCanvas
	public AngryZombie() {
		// The thread is created here but started only in startApp.
		canvas.thread   = new Thread(canvas);
		canvas.display.setCurrent(canvas);
	}

	// Called when the app is started.
	// Launches the game logic thread.
	public void startApp() {
		try {
			// A second startApp after a pause starts an already-started thread; the
			// IllegalThreadStateException is swallowed below.
			canvas.thread.start();
		} catch (Exception err) {
			// Errors during startup are ignored
		}
	}

	// Called when the app is paused (e.g., call, incoming event).
	// Stops music and sets paused state.
	public void pauseApp() {
		canvas.stopMusic();
		canvas.paused    = true;
	}

	// Called when the app is destroyed.
	// Performs cleanup and releases all resources and objects.
	public void destroyApp(boolean unconditional) {
		GameCanvas.setScreen(7);

		canvas.menuScreen.release();
		canvas.saveData.save();

		// Dropping these references lets the following System.gc reclaim the screens.
		canvas.introScreen = null;
		canvas.menuScreen  = null;
		canvas.messageBox  = null;
		canvas.playScreen  = null;

		// Trigger garbage collection
		System.gc();
		notifyDestroyed();
	}
}
