package velrivel;

public final class Cell
{
    int maxRadius;
    int radius;

    int lifetime;
    int tick;
    int x;
    int y;
    
     /**
      * Counters start at zero; x and y are the spark's centre.
      */
     Cell(int maxRadius, int monsterFrameWidth, int moveDir, int tick, int x, int y)
    {
        this.maxRadius = maxRadius;

        radius = 0;

        lifetime = 0;
        this.tick = tick;
        this.x = x;
        this.y = y;
    }
}
