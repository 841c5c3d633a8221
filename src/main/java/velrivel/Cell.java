package velrivel;

public final class Cell
{
    int owner;
    int ticks;

    int lifetime;
    int speed;
    int offsetX;
    int offsetY;
    
     /**
      * Counters start at zero; offsetX comes from halfHeight and offsetY from frameHeight.
      */
     Cell(int selectedCell, int monsterFrameWidth, int moveDir, int speed, int halfHeight, int frameHeight)
    {
        owner = selectedCell;

        ticks = 0;

        lifetime = 0;
        this.speed = speed;
        offsetX = halfHeight;
        offsetY = frameHeight;
    }
}
