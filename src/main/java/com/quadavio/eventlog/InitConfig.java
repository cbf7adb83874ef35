package com.quadavio.eventlog;

/**
 * What EventLog collects at start: graphic info (on unless turned off) and risk-control labels
 * (off unless turned on). Read from the init_config section of HGEventLogConfig.json when the
 * caller gives none.
 */
public class InitConfig {
    private boolean enableGraphicInfo = true;
    private boolean enableRiskControl = false;

    public boolean isEnableGraphicInfo() {
        return enableGraphicInfo;
    }

    public void setEnableGraphicInfo(boolean enableGraphicInfo) {
        this.enableGraphicInfo = enableGraphicInfo;
    }

    public boolean isEnableRiskControl() {
        return enableRiskControl;
    }

    public void setEnableRiskControl(boolean enableRiskControl) {
        this.enableRiskControl = enableRiskControl;
    }
}
