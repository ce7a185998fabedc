package com.mivorio.dev260045.app472730;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TimeFormatTest {
    @Test
    public void minutesAndSecondsThenHoursFromOneHourUp() {
        assertEquals("0:00", TimeFormat.format(0));
        assertEquals("1:05", TimeFormat.format(65_999));
        assertEquals("59:59", TimeFormat.format(3_599_000));
        assertEquals("1:00:07", TimeFormat.format(3_607_000));
    }
}
