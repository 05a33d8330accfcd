/*
 * Carries a list of ReportResonModel beside the BaseEntity fields; the list is null until it is
 * set, and these accessors are not final.
 */
package cn.selretra.soundshowbar.entity;

import cn.selretra.soundshowbar.db.model.ReportResonModel;

import java.util.List;

public class ReportReasonEntitiy extends BaseEntity {
    private List<ReportResonModel> reportResonModels;

    public List<ReportResonModel> getReportResonModels() {
        return reportResonModels;
    }

    public void setReportResonModels(List<ReportResonModel> reportResonModels) {
        this.reportResonModels = reportResonModels;
    }
}
