/*
 * Stand-in for the ad mediation SDK's error (the ad service is outside this project).
 */
package com.xiaomi.ad.mediation;

public class MMAdError {
}
