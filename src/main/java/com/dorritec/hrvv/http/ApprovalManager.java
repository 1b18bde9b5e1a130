/*
 * Sends approval requests to the server with one static method per endpoint, each forming its URL
 * as CALLURL plus a path ending in /2J.do, e.g. CALLURL + "/SubmitLeaveApply/2J.do". Revoke,
 * processing, list and detail calls pass their param object unchanged to BaseHttpManager.post.
 * Each form submission wraps its Add*Param in BaseApprovalRequestParams, adds the form id,
 * URL-encodes free-text fields in UTF-8, puts numbers, dates and contact fields as given, and
 * sends with BaseHttpManager.upload. The class holds only the constant root URL, and no method
 * returns a value, so results reach the caller only through the supplied ContentListener.
 */
package com.dorritec.hrvv.http;

import com.dorritec.hrvv.entries.FleaMarketDetailInfo;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.param.AddApprovalRevokeParam;
import com.dorritec.hrvv.param.AddApprovalShenpiParam;
import com.dorritec.hrvv.param.AddBanGongParam;
import com.dorritec.hrvv.param.AddCaiGouParam;
import com.dorritec.hrvv.param.AddChuChaiParam;
import com.dorritec.hrvv.param.AddHeTongParam;
import com.dorritec.hrvv.param.AddJiaBanParam;
import com.dorritec.hrvv.param.AddJiangFaParam;
import com.dorritec.hrvv.param.AddLiPinParam;
import com.dorritec.hrvv.param.AddLiZhiParam;
import com.dorritec.hrvv.param.AddMingPianParam;
import com.dorritec.hrvv.param.AddQingJiaParam;
import com.dorritec.hrvv.param.AddTongYongParam;
import com.dorritec.hrvv.param.AddWuPingParam;
import com.dorritec.hrvv.param.AddXuQiuParam;
import com.dorritec.hrvv.param.AddYongCheParam;
import com.dorritec.hrvv.param.AddYongYinParam;
import com.dorritec.hrvv.param.AddZhuanZhengParam;
import com.dorritec.hrvv.param.BaseApprovalRequestParams;
import com.dorritec.hrvv.param.GetApprovalApplayDetailParam;
import com.dorritec.hrvv.param.GetApprovalApplayParam;
import com.dorritec.hrvv.param.GetApprovalApprovalParam;
import com.dorritec.hrvv.param.GetApprovalCopyParam;
import com.dorritec.hrvv.result.ApprovalApplayResultInfo;
import com.dorritec.hrvv.result.ApprovalCopyResultInfo;
import com.dorritec.hrvv.result.ApprovalResult;
import com.dorritec.hrvv.utils.StringUtils;

import java.net.URLEncoder;

public final class ApprovalManager {
	
	/*
	 * 服务端接口根地址
	 */
	private static final String CALLURL = "http://server.example:7070/V0102";
	
	/*
	 * 撤销申请
	 */
	public static void addApprovalRevoke(AddApprovalRevokeParam param,ContentListener<Result> listener){
		// The revoke param goes to post unchanged, and the reply is parsed into a plain Result; if
		// parsing yields null, post calls listener.onError with its fallback error JSON instead of
		// onSuccess.
		String url = CALLURL + "/DoRevokeApply/2J.do";
		BaseHttpManager.post(url, param, Result.class, listener);
	
	}
	
	/*
	 * 审批处理
	 */
	public static void addApprovalShenpi(AddApprovalShenpiParam param,ContentListener<Result> listener){
		// Same shape as the revoke call, but for the approval-processing endpoint: the param is
		// sent as given and the reply is parsed into Result.
		String url = CALLURL + "/DoApprovalProcess/2J.do";
		BaseHttpManager.post(url, param, Result.class, listener);
	
	}
	
/** * 通用申请*	 */
	public static void addApprovalTongYong(AddTongYongParam addParam,  ContentListener<ApprovalResult> listener) {
		// Unlike the post-based calls, this method and the other methods returning ApprovalResult
		// send through upload, which hands a null ApprovalResult to onSuccess rather than turning
		// it into an error.
		String url = CALLURL + "/SubmitCommon/2J.do";
		
		// The wrapper is built from addParam before the try block, so an exception from its
		// constructor is not routed to the listener.
		BaseApprovalRequestParams param = new BaseApprovalRequestParams(addParam);
		try {
			// A null or empty commonFormId is replaced by "" so a null never reaches put; a
			// non-empty id is sent unchanged.
			param.put("commonFormId", StringUtils.isNullOrEmpty(addParam.commonFormId) ? "":addParam.commonFormId);
			// Free text is URL-encoded in UTF-8 before it is added, e.g. "a b&c" becomes
			// "a+b%26c"; a null matterName makes encode throw NullPointerException, which the
			// catch below reports.
			param.put("matterName", URLEncoder.encode(addParam.matterName, "utf-8"));
			param.put("content", URLEncoder.encode(addParam.content,"utf-8"));
			BaseHttpManager.upload(url, param, ApprovalResult.class, listener);
		} catch (Exception e) {
			// Any failure in the block, including an encoding error or a throw from upload itself,
			// ends here; the listener gets the exception together with the fixed text "Error to
			// get file" instead of a server JSON body.
			listener.onError(e, "Error to get file");
		}
	}
	
/** * 合同申请*	 */
	public static void addApprovalHeTong(AddHeTongParam addParam,  ContentListener<ApprovalResult> listener) {
		// Contract submission: contractName, contractNum, oppositeUnit and mainContent are
		// encoded, while telephone, period, number and amount go in exactly as the param holds
		// them.
		String url = CALLURL + "/SubmitContractApproval/2J.do";
		
		BaseApprovalRequestParams param = new BaseApprovalRequestParams(addParam);
		try {
			param.put("contractApprovalFormId", StringUtils.isNullOrEmpty(addParam.contractApprovalFormId) ? "":addParam.contractApprovalFormId);
			// Because each encode runs before upload, one null text field stops the whole request
			// before anything is sent.
			param.put("contractName", URLEncoder.encode(addParam.contractName, "utf-8"));
			param.put("contractNum", URLEncoder.encode(addParam.contractNum,"utf-8"));
			param.put("oppositeUnit", URLEncoder.encode(addParam.oppositeUnit, "utf-8"));
			param.put("contactPersonTelephone", addParam.contactPersonTelephone);
			param.put("contractPeriod", addParam.contractPeriod);
			param.put("contractNumber", addParam.contractNumber);
			param.put("contractAmount", addParam.contractAmount);
			param.put("mainContent", URLEncoder.encode(addParam.mainContent, "utf-8"));
			BaseHttpManager.upload(url, param, ApprovalResult.class, listener);
		} catch (Exception e) {
			listener.onError(e, "Error to get file");
		}
	}

/** * 用印申请*	 */
	public static void addApprovalYongYin(AddYongYinParam addParam,  ContentListener<ApprovalResult> listener) {
		// Signet-use submission: type, submittedUnit and reasons are encoded, while styleNum and
		// portionNum are sent as given.
		String url = CALLURL + "/SubmitSignetUse/2J.do";
		
		BaseApprovalRequestParams param = new BaseApprovalRequestParams(addParam);
		try {
			param.put("signetUseFormId", StringUtils.isNullOrEmpty(addParam.signetUseFormId) ? "":addParam.signetUseFormId);
			// The type value is encoded like free text, so a label containing spaces or non-ASCII
			// characters reaches the server in percent-escaped form.
			param.put("type", URLEncoder.encode(addParam.type, "utf-8"));
			param.put("styleNum", addParam.styleNum);
			param.put("portionNum", addParam.portionNum);
			param.put("submittedUnit", URLEncoder.encode(addParam.submittedUnit, "utf-8"));
			param.put("reasons", URLEncoder.encode(addParam.reasons, "utf-8"));
			BaseHttpManager.upload(url, param, ApprovalResult.class, listener);
		} catch (Exception e) {
			listener.onError(e, "Error to get file");
		}
	}
	
	
/** * 办公用品申请*	 */
	public static void addApprovalBanGong(AddBanGongParam addParam,  ContentListener<ApprovalResult> listener) {
		// goodsName, remarks and applyExplain are encoded and number is not; a remarks left
		// unfilled must be "" rather than null, or encode throws and upload is never reached.
		String url = CALLURL + "/SubmitApplyOfficeSupplies/2J.do";
		
		BaseApprovalRequestParams param = new BaseApprovalRequestParams(addParam);
		try {
			param.put("officeSuppliesFormId", StringUtils.isNullOrEmpty(addParam.officeSuppliesFormId) ? "":addParam.officeSuppliesFormId);
			param.put("goodsName", URLEncoder.encode(addParam.goodsName, "utf-8"));
			param.put("number", addParam.number);
			param.put("remarks", URLEncoder.encode(addParam.remarks, "utf-8"));
			param.put("applyExplain", URLEncoder.encode(addParam.applyExplain, "utf-8"));
			BaseHttpManager.upload(url, param, ApprovalResult.class, listener);
		} catch (Exception e) {
			listener.onError(e, "Error to get file");
		}
	}
	
	
/** * 物品借用申请*	 */
	public static void addApprovalWuPing(AddWuPingParam addParam,  ContentListener<ApprovalResult> listener) {
		// Goods-borrow submission: type, goodsName and reasons are encoded; the time range and its
		// totals are not.
		String url = CALLURL + "/SubmitGoodsBorrow/2J.do";
		
		BaseApprovalRequestParams param = new BaseApprovalRequestParams(addParam);
		try {
			param.put("goodsBorrowFormId", StringUtils.isNullOrEmpty(addParam.goodsBorrowFormId) ? "":addParam.goodsBorrowFormId);
			param.put("type", URLEncoder.encode(addParam.type, "utf-8"));
			param.put("goodsName", URLEncoder.encode(addParam.goodsName, "utf-8"));
			// startTime and endTime are passed unencoded in whatever format the param holds;
			// timeSumDay and timeSumDayHour are sent alongside them rather than computed here.
			param.put("startTime", addParam.startTime);
			param.put("endTime", addParam.endTime);
			param.put("timeSumDay", addParam.timeSumDay);
			param.put("timeSumDayHour", addParam.timeSumDayHour);
			param.put("reasons", URLEncoder.encode(addParam.reasons, "utf-8"));
			BaseHttpManager.upload(url, param, ApprovalResult.class, listener);
		} catch (Exception e) {
			listener.onError(e, "Error to get file");
		}
	}
	
	
/** * 名片申请*	 */
	public static void addApprovalMingPian(AddMingPianParam addParam,  ContentListener<ApprovalResult> listener) {
		// Only position, contactAddress and remarks are encoded here; the phone numbers, fax,
		// email, website and printingQuantity go as given.
		String url = CALLURL + "/SubmitBusinessCard/2J.do";
		
		BaseApprovalRequestParams param = new BaseApprovalRequestParams(addParam);
		try {
			param.put("businessCardFormId", StringUtils.isNullOrEmpty(addParam.businessCardFormId) ? "":addParam.businessCardFormId);
			param.put("position", URLEncoder.encode(addParam.position, "utf-8"));
			param.put("cellphone1", addParam.cellphone1);
			param.put("cellphone2", addParam.cellphone2);
			param.put("telephone", addParam.telephone);
			param.put("fax", addParam.fax);
			param.put("email", addParam.email);
			param.put("website", addParam.website);
			param.put("contactAddress", URLEncoder.encode(addParam.contactAddress, "utf-8"));
			param.put("printingQuantity", addParam.printingQuantity);
			param.put("remarks", URLEncoder.encode(addParam.remarks, "utf-8"));
			BaseHttpManager.upload(url, param, ApprovalResult.class, listener);
		} catch (Exception e) {
			listener.onError(e, "Error to get file");
		}
	}


/** * 礼品申请*	 */
	public static void addApprovalLiPin(AddLiPinParam addParam,  ContentListener<ApprovalResult> listener) {
		// Gift submission: giftName, remarks and giftUse are encoded, while number and receiveTime
		// are sent as given.
		String url = CALLURL + "/SubmitApplyGift/2J.do";
		
		BaseApprovalRequestParams param = new BaseApprovalRequestParams(addParam);
		try {
			param.put("applyGiftFormId", StringUtils.isNullOrEmpty(addParam.applyGiftFormId) ? "":addParam.applyGiftFormId);
			param.put("giftName", URLEncoder.encode(addParam.giftName, "utf-8"));
			param.put("number", addParam.number);
			param.put("receiveTime", addParam.receiveTime);
			param.put("remarks", URLEncoder.encode(addParam.remarks, "utf-8"));
			param.put("giftUse", URLEncoder.encode(addParam.giftUse, "utf-8"));
			BaseHttpManager.upload(url, param, ApprovalResult.class, listener);
		} catch (Exception e) {
			listener.onError(e, "Error to get file");
		}
	}
	
	
/** * 采购申请*	 */
	public static void addApprovalCaiGou(AddCaiGouParam addParam,  ContentListener<ApprovalResult> listener) {
		// number, estimateTotalPrice and total are sent unencoded next to the encoded goodsName,
		// brandSpecifications, remarks and goodsUse.
		String url = CALLURL + "/SubmitGoodsPurchase/2J.do";
		
		BaseApprovalRequestParams param = new BaseApprovalRequestParams(addParam);
		try {
			param.put("goodsPurchaseFormId", StringUtils.isNullOrEmpty(addParam.goodsPurchaseFormId) ? "":addParam.goodsPurchaseFormId);
			param.put("goodsName", URLEncoder.encode(addParam.goodsName, "utf-8"));
			param.put("brandSpecifications", URLEncoder.encode(addParam.brandSpecifications, "utf-8"));
			param.put("number", addParam.number);
			param.put("estimateTotalPrice", addParam.estimateTotalPrice);
			param.put("remarks", URLEncoder.encode(addParam.remarks, "utf-8"));
			param.put("total", addParam.total);
			param.put("goodsUse", URLEncoder.encode(addParam.goodsUse, "utf-8"));
			BaseHttpManager.upload(url, param, ApprovalResult.class, listener);
		} catch (Exception e) {
			listener.onError(e, "Error to get file");
		}
	}
	
	
/** * 用车申请*	 */
	public static void addApprovalYongChe(AddYongCheParam addParam,  ContentListener<ApprovalResult> listener) {
		// destinationRoute and personnelList are encoded along with reasons, and the four time
		// fields follow the same unencoded layout as the other time-range forms.
		String url = CALLURL + "/SubmitApplyCar/2J.do";
		
		BaseApprovalRequestParams param = new BaseApprovalRequestParams(addParam);
		try {
			param.put("applyCarFormId", StringUtils.isNullOrEmpty(addParam.applyCarFormId) ? "":addParam.applyCarFormId);
			param.put("destinationRoute", URLEncoder.encode(addParam.destinationRoute, "utf-8"));
			param.put("personnelList", URLEncoder.encode(addParam.personnelList, "utf-8"));
			param.put("startTime", addParam.startTime);
			param.put("endTime", addParam.endTime);
			param.put("timeSumDay", addParam.timeSumDay);
			param.put("timeSumDayHour", addParam.timeSumDayHour);
			param.put("reasons", URLEncoder.encode(addParam.reasons, "utf-8"));
			BaseHttpManager.upload(url, param, ApprovalResult.class, listener);
		} catch (Exception e) {
			listener.onError(e, "Error to get file");
		}
	}
	
	
	/** * 奖罚申请*	 */
	public static void addApprovalJiangFa(AddJiangFaParam addParam,  ContentListener<ApprovalResult> listener) {
		// type, object and reasons are all encoded; this form has no numeric or date fields.
		String url = CALLURL + "/SubmitRewardPunishment/2J.do";
		
		BaseApprovalRequestParams param = new BaseApprovalRequestParams(addParam);
		try {
			param.put("rewardPunishmentFormId", StringUtils.isNullOrEmpty(addParam.rewardPunishmentFormId) ? "":addParam.rewardPunishmentFormId);
			param.put("type", URLEncoder.encode(addParam.type, "utf-8"));
			param.put("object", URLEncoder.encode(addParam.object, "utf-8"));
			param.put("reasons", URLEncoder.encode(addParam.reasons, "utf-8"));
			BaseHttpManager.upload(url, param, ApprovalResult.class, listener);
		} catch (Exception e) {
			listener.onError(e, "Error to get file");
		}
	}
	
/** * 需求申请*	 */
	public static void addApprovalXuQiu(AddXuQiuParam addParam,  ContentListener<ApprovalResult> listener) {
		// The id key here is personnelNeedsId, not a ...FormId key as in the other forms;
		// recruitmentNum and requireEntryDate are sent unencoded.
		String url = CALLURL + "/SubmitPersonnelNeeds/2J.do";
		
		BaseApprovalRequestParams param = new BaseApprovalRequestParams(addParam);
		try {
			param.put("personnelNeedsId", StringUtils.isNullOrEmpty(addParam.personnelNeedsId) ? "":addParam.personnelNeedsId);
			param.put("recruitmentPost", URLEncoder.encode(addParam.recruitmentPost, "utf-8"));
			param.put("recruitmentNum", addParam.recruitmentNum);
			param.put("educationalRequirements", URLEncoder.encode(addParam.educationalRequirements, "utf-8"));
			param.put("requireEntryDate", addParam.requireEntryDate);
			param.put("jobRequirements", URLEncoder.encode(addParam.jobRequirements, "utf-8"));
			BaseHttpManager.upload(url, param, ApprovalResult.class, listener);
		} catch (Exception e) {
			listener.onError(e, "Error to get file");
		}
	}
	
	
/** * 离职申请*	 */
	public static void addApprovalLiZhi(AddLiZhiParam addParam,  ContentListener<ApprovalResult> listener) {
		// The dates entryDate and estimateResignationDate go as given, while reasons and
		// suggestion are encoded.
		String url = CALLURL + "/SubmitResignationApprove/2J.do";
		
		BaseApprovalRequestParams param = new BaseApprovalRequestParams(addParam);
		try {
			param.put("resignationApproveFormId", StringUtils.isNullOrEmpty(addParam.resignationApproveFormId) ? "":addParam.resignationApproveFormId);
			param.put("entryDate", addParam.entryDate);
			param.put("estimateResignationDate", addParam.estimateResignationDate);
			param.put("reasons", URLEncoder.encode(addParam.reasons, "utf-8"));
			param.put("suggestion", URLEncoder.encode(addParam.suggestion, "utf-8"));
			BaseHttpManager.upload(url, param, ApprovalResult.class, listener);
		} catch (Exception e) {
			listener.onError(e, "Error to get file");
		}
	}
	
/** * 转正申请*	 */
	public static void addApprovalZhuanZheng(AddZhuanZhengParam addParam,  ContentListener<ApprovalResult> listener) {
		// entryDate and positiveDate are unencoded, while workCompletionSituation and
		// selfEvaluation are encoded.
		String url = CALLURL + "/SubmitPositiveRequest/2J.do";
		
		BaseApprovalRequestParams param = new BaseApprovalRequestParams(addParam);
		try {
			param.put("positiveRequestFormId", StringUtils.isNullOrEmpty(addParam.positiveRequestFormId) ? "":addParam.positiveRequestFormId);
			param.put("entryDate", addParam.entryDate);
			param.put("positiveDate", addParam.positiveDate);
			param.put("workCompletionSituation", URLEncoder.encode(addParam.workCompletionSituation, "utf-8"));
			param.put("selfEvaluation", URLEncoder.encode(addParam.selfEvaluation, "utf-8"));
			BaseHttpManager.upload(url, param, ApprovalResult.class, listener);
		} catch (Exception e) {
			listener.onError(e, "Error to get file");
		}
	}
	
	/** * 出差申请*	 */
	public static void addApprovalChuChai(AddChuChaiParam addParam,  ContentListener<ApprovalResult> listener) {
		// place and vehicle are encoded in addition to reasons, and the time fields go as given.
		String url = CALLURL + "/SubmitTravelRequest/2J.do";
		
		BaseApprovalRequestParams param = new BaseApprovalRequestParams(addParam);
		try {
			param.put("travelRequestFormId", StringUtils.isNullOrEmpty(addParam.travelRequestFormId) ? "":addParam.travelRequestFormId);
			param.put("place", URLEncoder.encode(addParam.place, "utf-8"));
			param.put("vehicle", URLEncoder.encode(addParam.vehicle, "utf-8"));
			param.put("startTime", addParam.startTime);
			param.put("endTime", addParam.endTime);
			param.put("timeSumDay", addParam.timeSumDay);
			param.put("timeSumDayHour", addParam.timeSumDayHour);
			param.put("reasons", URLEncoder.encode(addParam.reasons, "utf-8"));
			BaseHttpManager.upload(url, param, ApprovalResult.class, listener);
		} catch (Exception e) {
			listener.onError(e, "Error to get file");
		}
	}
	
	/** * 加班申请*	 */
	public static void addApprovalJiaBan(AddJiaBanParam addParam,  ContentListener<ApprovalResult> listener) {
		// Only reasons is encoded, so an overtime form without a reason text must pass "" rather
		// than null.
		String url = CALLURL + "/SubmitOvertimeApply/2J.do";
		
		BaseApprovalRequestParams param = new BaseApprovalRequestParams(addParam);
		try {
			param.put("overtimeFormId", StringUtils.isNullOrEmpty(addParam.overtimeFormId) ? "":addParam.overtimeFormId);
			param.put("startTime", addParam.startTime);
			param.put("endTime", addParam.endTime);
			param.put("timeSumDay", addParam.timeSumDay);
			param.put("timeSumDayHour", addParam.timeSumDayHour);
			param.put("reasons", URLEncoder.encode(addParam.reasons, "utf-8"));
			BaseHttpManager.upload(url, param, ApprovalResult.class, listener);
		} catch (Exception e) {
			listener.onError(e, "Error to get file");
		}
	}
	
	/** * 请假申请*	 */
	public static void addApprovalQingJia(AddQingJiaParam addParam,  ContentListener<ApprovalResult> listener) {
		// leaveType and reasons are encoded; the time range and its day and hour totals are not.
		String url = CALLURL + "/SubmitLeaveApply/2J.do";
		
		BaseApprovalRequestParams param = new BaseApprovalRequestParams(addParam);
		try {
			param.put("leaveFormId", StringUtils.isNullOrEmpty(addParam.leaveFormId) ? "":addParam.leaveFormId);
			param.put("leaveType", URLEncoder.encode(addParam.leaveType, "utf-8"));
			param.put("startTime", addParam.startTime);
			param.put("endTime", addParam.endTime);
			param.put("timeSumDay", addParam.timeSumDay);
			param.put("timeSumDayHour", addParam.timeSumDayHour);
			param.put("reasons", URLEncoder.encode(addParam.reasons, "utf-8"));
			BaseHttpManager.upload(url, param, ApprovalResult.class, listener);
		} catch (Exception e) {
			listener.onError(e, "Error to get file");
		}
	}
	
	/*
	 * 获取抄送列表
	 */
	public static void getAllApprovalCopyList(GetApprovalCopyParam param,ContentListener<ApprovalCopyResultInfo> listener){

		// List fetches use post, so a null parse into ApprovalCopyResultInfo reaches
		// listener.onError with the fallback error JSON instead of onSuccess.
		String url = CALLURL + "/GetCcList/2J.do";

		BaseHttpManager.post(url, param, ApprovalCopyResultInfo.class, listener);
	}
	
	/*
	 * 获取审批列表
	 */
	public static void getAllApprovalApprovalList(GetApprovalApprovalParam param,ContentListener<ApprovalApplayResultInfo> listener){

		// The approval list and the apply list below share ApprovalApplayResultInfo as their
		// result type but call different endpoints.
		String url = CALLURL + "/GetApprovalListByStatus/2J.do";

		BaseHttpManager.post(url, param, ApprovalApplayResultInfo.class, listener);
	}
	
	/*
	 * 获取申请列表
	 */
	public static void getAllApprovalApplayList(GetApprovalApplayParam param,ContentListener<ApprovalApplayResultInfo> listener){

		// Apart from the endpoint path and the param type, this matches the approval-list call
		// above.
		String url = CALLURL + "/GetApplyListByStatus/2J.do";

		BaseHttpManager.post(url, param, ApprovalApplayResultInfo.class, listener);
	}
	
	/*
	 * 获取审批详情
	 */
	public static void getApprovalApplayDetail(GetApprovalApplayDetailParam param,ContentListener<FleaMarketDetailInfo> listener){

		// The detail reply is parsed into FleaMarketDetailInfo, which is the type this call hands
		// to the listener.
		String url = CALLURL + "/GetApplyProcessDetail/2J.do";

		BaseHttpManager.post(url, param, FleaMarketDetailInfo.class, listener);
	}
}
