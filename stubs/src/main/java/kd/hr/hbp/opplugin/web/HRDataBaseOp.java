package kd.hr.hbp.opplugin.web;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

/**
 * Stand-in of the HR base layer's operation plug-in base for this project.
 */
public abstract class HRDataBaseOp extends AbstractOperationServicePlugIn {
}
