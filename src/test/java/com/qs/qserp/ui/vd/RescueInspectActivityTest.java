package com.qs.qserp.ui.vd;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.qs.qserp.R;
import com.qs.qserp.testing.AppTest;

import org.junit.Test;

import static com.qs.qserp.ui.vd.StockSteps.answered;
import static com.qs.qserp.ui.vd.StockSteps.loaded;
import static com.qs.qserp.ui.vd.StockSteps.mark;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RescueInspectActivityTest extends AppTest {

    /**
     * The rescue list loads the company's technicians (one short page: no more to load); 历史 opens the history,
     * which has no first load: its load-more row asks for the page after its 10 rows.
     */
    @Test
    public void rescueListLoadsAndOpensItsHistory() throws Exception {
        s.loginAs(StockSteps.USER);
        long mark = mark();
        s.click(R.id.ll_jiuyuan);
        s.waitFor(RescueInspectActivity.class);
        loaded(s, mark, "get_users_by_role", "\"role\":\"0\"");
        RecyclerView rv = s.view(R.id.rv_list);
        s.waitUntil("10 rows, no more to load", () -> rv.getAdapter().getItemCount() == 10);
        assertTrue(s.toast(), s.toast() == null || !s.toast().contains("失败"));

        Toolbar bar = s.view(R.id.toolbar);
        assertEquals("历史", bar.getMenu().findItem(R.id.action_next).getTitle().toString());
        bar.getMenu().performIdentifierAction(R.id.action_next, 0);
        s.waitFor(RescueHistoryActivity.class);
        RecyclerView history = s.view(R.id.rv_list);
        assertEquals(11, history.getAdapter().getItemCount());   // no first load; its load-more row asks on sight
        long more = mark();
        history.scrollToPosition(10);
        s.waitUntil("next page", () -> answered(more, "get_users_by_role", "\"offset\":\"10\"")
                && history.getAdapter().getItemCount() == 10);
    }
}
