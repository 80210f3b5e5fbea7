/*
 * Declares accessors for warden animation and combat state. Most effects are read as a flag, a
 * current tick count and a total tick count, and some also have a sequence number; the sonic boom
 * also has a direction split into three float parts. Suffixes split client reads from server
 * reads, and one void method starts the server death lock.
 */
package com.yd2.access;

public interface WardenReworkAccess {
    /**
     * Attack animation ids run from 0 to 3, with 0 meaning no attack, so a zero value reads as
     * idle.
     */
    int YDL_WARDEN_ATTACK_NONE = 0;
    int YDL_WARDEN_ATTACK_LEFT_SWIPE = 1;
    int YDL_WARDEN_ATTACK_RIGHT_SWIPE = 2;
    int YDL_WARDEN_ATTACK_SLAM = 3;

    int ydl$getWardenAttackAnimIdClient();

    int ydl$getWardenAttackAnimTicksClient();

    int ydl$getWardenAttackAnimTotalTicksClient();

    boolean ydl$isWardenCustomAttackClient();

    boolean ydl$isWardenNoveltyClient();

    boolean ydl$isWardenSuspiciousServer();

    int ydl$getWardenNoveltyTicksClient();

    int ydl$getWardenNoveltyTotalTicksClient();

    boolean ydl$isWardenEchoRoarClient();

    int ydl$getWardenEchoRoarTicksClient();

    int ydl$getWardenEchoRoarTotalTicksClient();

    int ydl$getWardenEchoRoarSequenceClient();

    boolean ydl$isWardenFakeDigClient();

    int ydl$getWardenFakeDigTicksClient();

    int ydl$getWardenFakeDigTotalTicksClient();

    boolean ydl$isWardenCombatDigClient();

    int ydl$getWardenCombatDigTicksClient();

    int ydl$getWardenCombatDigTotalTicksClient();

    boolean ydl$isWardenCombatEmergeClient();

    int ydl$getWardenCombatEmergeTicksClient();

    int ydl$getWardenCombatEmergeTotalTicksClient();

    boolean ydl$isWardenReworkedSonicBoomClient();

    int ydl$getWardenReworkedSonicBoomTicksClient();

    int ydl$getWardenReworkedSonicBoomTotalTicksClient();

    int ydl$getWardenReworkedSonicBoomSequenceClient();

    boolean ydl$isWardenStaggerClient();

    int ydl$getWardenStaggerTicksClient();

    int ydl$getWardenStaggerTotalTicksClient();

    int ydl$getWardenStaggerSequenceClient();

    /**
     * The sonic boom direction comes as three separate floats, one per axis, rather than as one
     * vector object.
     */
    float ydl$getWardenSonicBoomDirXClient();

    float ydl$getWardenSonicBoomDirYClient();

    float ydl$getWardenSonicBoomDirZClient();

    boolean ydl$isWardenBattlecryClient();

    int ydl$getWardenBattlecryTicksClient();

    int ydl$getWardenBattlecryTotalTicksClient();

    /**
     * The death lock is the only server state here that has both a query and a method that starts
     * it.
     */
    boolean ydl$isWardenDeathLockedServer();

    void ydl$startWardenDeathLockServer();

    boolean ydl$isWardenSuspiciousClient();
}
