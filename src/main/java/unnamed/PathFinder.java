package unnamed;

import java.util.Vector;

/**
 * A* over the tile grid of the loaded map (cells below 0 are walls). The static search looks in a
 * small window around a sprite and leaves its first step in nodes; an instance finds a whole path
 * for opcode 5002.
 */
public final class PathFinder {
   /**
    * Per cell of the last search: [0] 0 unseen, 1 open, 2 closed; [1] steps from the target;
    * [2], [3] the next cell toward the target; [4] the step to it: 1 up, 2 down, 3 left, 4 right.
    */
   public static short[][][] nodes;
   /**
    * The start cell in nodes.
    */
   public static int nodeX;
   public static int nodeY;
   public int startCol;
   public int startRow;
   public int aimCol;
   public int aimRow;

   /**
    * Searches the w x h tiles around the start (sx, sy) for the way to the target (tx, ty), which
    * is moved into the window when it lies outside. nodes[nodeX][nodeY][4] is then the first step,
    * 0 when there is none.
    */
   public static void search(short cols, short rows, byte[][] grid, int w, int h, short tx, short ty, short sx, short sy) {
      int left = sx - w / 2;
      int top = sy - h / 2;
      nodeX = sx - left;
      nodeY = sy - top;
      int goalX = Math.min(Math.max(tx - left, 0), w - 1);
      int goalY = Math.min(Math.max(ty - top, 0), h - 1);
      PathFinder.run(grid, cols, rows, left, top, w, h, goalX, goalY, nodeX, nodeY);
   }

   /**
    * The cells {col, row} from the one after the start up to the aim; none when the aim cannot be
    * reached.
    */
   public final short[][] findPath() {
      int cols = TileMap.getColumns();
      int rows = TileMap.getRows();
      PathFinder.run(TileMap.getTileData(), cols, rows, 0, 0, cols, rows, this.aimCol, this.aimRow, this.startCol, this.startRow);
      Vector cells = new Vector();
      int x = this.startCol;
      int y = this.startRow;
      if (PathFinder.nodes[x][y][4] != 0) {
         while (x != this.aimCol || y != this.aimRow) {
            short[] node = PathFinder.nodes[x][y];
            x = node[2];
            y = node[3];
            cells.addElement(new short[] {(short) x, (short) y});
         }
      }
      short[][] track = new short[cells.size()][];
      cells.copyInto(track);
      return track;
   }

   /**
    * A* from (fromX, fromY) to (toX, toY), both in window coordinates; each cell reached records the
    * cell it was reached from, so following them leads back to the from cell.
    */
   private static void run(byte[][] grid, int cols, int rows, int left, int top, int w, int h, int fromX, int fromY, int toX, int toY) {
      nodes = new short[w][h][5];
      if (toX < 0 || toY < 0 || toX >= w || toY >= h || fromX < 0 || fromY < 0 || fromX >= w || fromY >= h
            || PathFinder.isWall(grid, cols, rows, left + fromX, top + fromY)) {
         return;
      }
      nodes[fromX][fromY][0] = 1;
      while (nodes[toX][toY][0] != 2) {
         int bestX = -1;
         int bestY = -1;
         int best = Integer.MAX_VALUE;
         for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
               if (nodes[x][y][0] == 1) {
                  int cost = nodes[x][y][1] + Math.abs(toX - x) + Math.abs(toY - y);
                  if (cost < best) {
                     best = cost;
                     bestX = x;
                     bestY = y;
                  }
               }
            }
         }
         if (bestX < 0) {
            return;
         }
         nodes[bestX][bestY][0] = 2;
         // Each neighbour's step back to this cell: a neighbour below steps up (1), and so on.
         PathFinder.reach(grid, cols, rows, left, top, w, h, bestX, bestY, bestX, bestY + 1, 1, toX, toY);
         PathFinder.reach(grid, cols, rows, left, top, w, h, bestX, bestY, bestX, bestY - 1, 2, toX, toY);
         PathFinder.reach(grid, cols, rows, left, top, w, h, bestX, bestY, bestX + 1, bestY, 3, toX, toY);
         PathFinder.reach(grid, cols, rows, left, top, w, h, bestX, bestY, bestX - 1, bestY, 4, toX, toY);
      }
   }

   private static void reach(byte[][] grid, int cols, int rows, int left, int top, int w, int h, int fromX, int fromY, int x, int y, int step, int toX, int toY) {
      if (x < 0 || y < 0 || x >= w || y >= h || nodes[x][y][0] == 2) {
         return;
      }
      // The sprite's own cell counts as free even when it overlaps a wall.
      if (PathFinder.isWall(grid, cols, rows, left + x, top + y) && (x != toX || y != toY)) {
         return;
      }
      short cost = (short) (nodes[fromX][fromY][1] + 1);
      if (nodes[x][y][0] == 0 || cost < nodes[x][y][1]) {
         nodes[x][y][0] = 1;
         nodes[x][y][1] = cost;
         nodes[x][y][2] = (short) fromX;
         nodes[x][y][3] = (short) fromY;
         nodes[x][y][4] = (short) step;
      }
   }

   private static boolean isWall(byte[][] grid, int cols, int rows, int col, int row) {
      return col < 0 || row < 0 || col >= cols || row >= rows || grid[row][col] < 0;
   }
}
