/*
 * Declares a questionnaire result type that adds nothing to Result.
 */
package com.dorritec.hrvv.engines;

import com.dorritec.hrvv.entries.Result;

public class Questionnaire extends Result {
}
