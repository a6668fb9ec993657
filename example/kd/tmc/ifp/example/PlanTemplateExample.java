/*
 * The start: plays the host for one form. It opens a new plan template (ifp_planedittpl) through
 * the stand-in host, which creates the plugins its metadata registers, enters what a user would,
 * and prints the period dates and the amount column headers that the form then shows.
 */
package kd.tmc.ifp.example;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.FormView;

public class PlanTemplateExample {

    public static void main(String[] args) {
        FormView view = FormView.open("ifp_planedittpl");
        view.userSetValue("difdays", 5);
        view.userSetValue("effectdate", args.length > 0 ? args[0] : "2026-01-20");
        view.userSetValue("plancycle", args.length > 1 ? args[1] : "month");
        view.userSetValue("isroll", Boolean.TRUE);
        view.userSetValue("rollnum", args.length > 2 ? Integer.parseInt(args[2]) : 3);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        System.out.println("start date: " + format.format((Date) view.getModel().getValue("startdate")));
        System.out.println("end date:   " + format.format((Date) view.getModel().getValue("enddate")));
        EntryGrid grid = view.getControl("entryentity");
        List<String> headers = new ArrayList<>();
        for (int i = 1; i <= 13; i++) {
            if (view.isVisible("group_" + i)) {
                headers.add(String.valueOf((LocaleString) grid.getColumnProperty("group_" + i, "header")));
            }
        }
        System.out.println("amount columns: " + String.join(", ", headers));
    }
}
