/*
 * Maps a Chinese zodiac animal name, given as its single Chinese character, to a drawable resource
 * id, and returns -1 for any other string.
 */
package com.nd.birthday.reminder.lib.toolkit;

import com.nd.birthday.reminder.lib.R;

/**
 * 描述：  生肖相关。
 */

public final class AnimalSign {

    private final static String RABBIT = "兔";
    private final static String MOUSE = "鼠";
    private final static String CATTLE = "牛";
    private final static String DOG = "狗";
    private final static String PIG = "猪";
    private final static String HORSE = "马";
    private final static String SHEEP = "羊";
    private final static String MONKEY = "猴";
    private final static String CHICKEN = "鸡";
    private final static String TIGER = "虎";
    private final static String DRAGON = "龙";
    private final static String SNAKE = "蛇";

    /**
     * Sentinel returned when no animal matches; callers need to check for it before using the
     * result as a drawable id.
     */
    public final static int ERROR_RES_ID = -1;

    /**
     * Compares the input with each of the twelve animal constants in turn using String.equals, so
     * only an exact match of the one character counts and nothing is trimmed; a null argument
     * throws NullPointerException before any comparison.
     */
    public static int getAnimalSignResId(String animalSign) {

        if (animalSign.equals(CATTLE)) {
            return R.drawable.animal_cattle;
        } else if (animalSign.equals(CHICKEN)) {
            return R.drawable.animal_chicken;
        } else if (animalSign.equals(DOG)) {
            return R.drawable.animal_dog;
        } else if (animalSign.equals(DRAGON)) {
            return R.drawable.animal_dragon;
        } else if (animalSign.equals(HORSE)) {
            return R.drawable.animal_horse;
        } else if (animalSign.equals(MONKEY)) {
            return R.drawable.animal_monkey;
        } else if (animalSign.equals(MOUSE)) {
            return R.drawable.animal_mouse;
        } else if (animalSign.equals(PIG)) {
            return R.drawable.animal_pig;
        } else if (animalSign.equals(RABBIT)) {
            return R.drawable.animal_rabbit;
        } else if (animalSign.equals(SHEEP)) {
            return R.drawable.animal_sheep;
        } else if (animalSign.equals(SNAKE)) {
            return R.drawable.animal_snake;
        } else if (animalSign.equals(TIGER)) {
            return R.drawable.animal_tiger;
        } else {
            // Reached for the empty string, extra characters or any text other than the twelve
            // names.
            return  ERROR_RES_ID;
        }
    }
}
