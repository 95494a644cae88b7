/*
 * Per-level enemy limits and spawn intervals, indexed by level number 0 to 9.
 */
package tank2004.engine;

public interface LevelConfig {
	final static  int enemyLimit[]={
		4,4,6,6,7,7,8,8,9,9
	};
	final static  int spawnInterval[]={
		3,3,3,3,3,3,3,3,3,3
	}; 
	final static  int LEVEL_COUNT=10;
}
