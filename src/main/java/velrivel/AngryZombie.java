package velrivel;

import javax.microedition.midlet.MIDlet;

// MIDlet main class for Angry Zombie game.
// Handles app lifecycle and delegates to GameCanvas for rendering.
public class AngryZombie extends MIDlet {

	// Main game canvas and rendering object
	public GameCanvas m_pBase = new GameCanvas(this);

	// Constructor: sets up thread and sets display to GameCanvas
	public AngryZombie() {
		// The thread is created here but started only in startApp.
		m_pBase.thread   = new Thread(m_pBase);
		m_pBase.display.setCurrent(m_pBase);
	}

	// Called when the app is started.
	// Launches the game logic thread.
	public void startApp() {
		try {
			// A second startApp after a pause starts an already-started thread; the
			// IllegalThreadStateException is swallowed below.
			m_pBase.thread.start();
		} catch (Exception err) {
			// Errors during startup are ignored
		}
	}

	// Called when the app is paused (e.g., call, incoming event).
	// Stops music and sets paused state.
	public void pauseApp() {
		m_pBase.stopMusic();
		m_pBase.paused    = true;
	}

	// Called when the app is destroyed.
	// Performs cleanup and releases all resources and objects.
	public void destroyApp(boolean unconditional) {
		GameCanvas.setScreen(7);

		m_pBase.menuScreen.release();
		m_pBase.saveData.save();

		// Dropping these references lets the following System.gc reclaim the screens.
		m_pBase.introScreen = null;
		m_pBase.menuScreen  = null;
		m_pBase.messageBox  = null;
		m_pBase.playScreen  = null;

		// Trigger garbage collection
		System.gc();
		notifyDestroyed();
	}
}
