package com.dorritec.hrvv.result;

import com.dorritec.hrvv.entries.Course;
import com.dorritec.hrvv.entries.ResultInfo;

public class GetTrainningCourseResult extends ResultInfo<Course> {

}
