package kd.hr.hbp.opplugin.web;

/**
 * Stand-in of the HR base layer's bill operation plug-in base for this project.
 */
public abstract class HRCoreBaseBillOp extends HRDataBaseOp {
}
