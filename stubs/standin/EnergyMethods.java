/*
 * Part of the stand-in controller (see Controller): energy metering.
 */
package standin;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The meters of data/energy.json: per type ("E", "G", "W") a unit, a price per unit and per zone
 * the consumption of each hour of a day, the same every day from "since" on (nothing before).
 * A period is answered per hour (day), per day (week, month, time span) or per month (year).
 * Structs go out in the data file's order within a hash bucket: the summary screen labels its
 * rows by position (gas, water, electricity), which needs "W" before "G" in "types".
 */
public class EnergyMethods {

	private final Controller c;

	EnergyMethods(Controller c) {
		this.c = c;
	}

	/** The labels of the metered kinds, e.g. {"E": "Electricity"}. */
	public Map<String, Object> eManGetLabels() {
		Map<String, Object> labels = c.data("labels");
		return labels == null ? new HashMap<String, Object>() : labels;
	}

	public HashMap<String, Object> eManGetDay(String type, Integer year, Integer month, Integer day) {
		LocalDate d = LocalDate.of(year, month, day);
		return series(type, d, d, HOUR);
	}

	public HashMap<String, Object> eManGetWeek(String type, Integer year, Integer week) {
		LocalDate monday = weekStart(year, week);
		return series(type, monday, monday.plusDays(6), DAY);
	}

	public HashMap<String, Object> eManGetMonth(String type, Integer year, Integer month) {
		LocalDate first = LocalDate.of(year, month, 1);
		return series(type, first, first.plusMonths(1).minusDays(1), DAY);
	}

	public HashMap<String, Object> eManGetYear(String type, Integer year) {
		return series(type, LocalDate.of(year, 1, 1), LocalDate.of(year, 12, 31), MONTH);
	}

	/** Seconds since 1970, as i8. */
	public HashMap<String, Object> eManGetFromTo(String type, Long from, Long to) {
		return series(type, date(from), date(to), DAY);
	}

	public HashMap<String, Object> eManTodaySumsAndPrices() {
		LocalDate today = LocalDate.now();
		return summary(today, today);
	}

	public HashMap<String, Object> eManWeekSumsAndPrices(Integer year, Integer week) {
		LocalDate monday = weekStart(year, week);
		return summary(monday, monday.plusDays(6));
	}

	public HashMap<String, Object> eManMonthSumsAndPrices(Integer year, Integer month) {
		LocalDate first = LocalDate.of(year, month, 1);
		return summary(first, first.plusMonths(1).minusDays(1));
	}

	public HashMap<String, Object> eManYearSumsAndPrices(Integer year) {
		return summary(LocalDate.of(year, 1, 1), LocalDate.of(year, 12, 31));
	}

	public HashMap<String, Object> eManFromToSumsAndPrices(Long from, Long to) {
		return summary(date(from), date(to));
	}

	private static final int HOUR = 0, DAY = 1, MONTH = 2;

	/**
	 * {unit, currency, values: {zone: [..]}, sums: {zone: n}, pricesValues, prices} of one type,
	 * or {unit: {}} (no data) for an unknown type or a period that ends before "since".
	 */
	private HashMap<String, Object> series(String type, LocalDate from, LocalDate to, int step) {
		Map<String, Object> meter = meter(type);
		if (meter == null || to.isBefore(since()))
			return noData();
		double price = ((Number) meter.get("price")).doubleValue();
		HashMap<String, Object> values = new HashMap<String, Object>();
		HashMap<String, Object> pricesValues = new HashMap<String, Object>();
		HashMap<String, Object> sums = new HashMap<String, Object>();
		HashMap<String, Object> prices = new HashMap<String, Object>();
		for (Map.Entry<String, Object> zone : zones(meter).entrySet()) {
			double[] points = points((List<?>) zone.getValue(), from, to, step);
			Object[] v = new Object[points.length];
			Object[] pv = new Object[points.length];
			double sum = 0;
			for (int i = 0; i < points.length; i++) {
				v[i] = round(points[i]);
				pv[i] = round(points[i] * price);
				sum += points[i];
			}
			values.put(zone.getKey(), v);
			pricesValues.put(zone.getKey(), pv);
			sums.put(zone.getKey(), round(sum));
			prices.put(zone.getKey(), round(sum * price));
		}
		Map<String, Object> energy = c.data("energy");
		return Controller.struct("unit", meter.get("unit"), "currency", energy.get("currency"), "values", values,
				"pricesValues", pricesValues, "sums", sums, "prices", prices);
	}

	/** {prices: {type: "<n> <currency>"}, sums: {type: "<n> <unit>"}} over all zones of each type. */
	private HashMap<String, Object> summary(LocalDate from, LocalDate to) {
		Map<String, Object> energy = c.data("energy");
		if (energy == null || to.isBefore(since()))
			return noData();
		HashMap<String, Object> sums = new HashMap<String, Object>();
		HashMap<String, Object> prices = new HashMap<String, Object>();
		for (Map.Entry<String, Object> t : types().entrySet()) {
			@SuppressWarnings("unchecked")
			Map<String, Object> meter = (Map<String, Object>) t.getValue();
			double sum = 0;
			for (Object profile : zones(meter).values())
				for (double p : points((List<?>) profile, from, to, DAY))
					sum += p;
			double price = ((Number) meter.get("price")).doubleValue();
			sums.put(t.getKey(), number(round(sum)) + " " + meter.get("unit"));
			prices.put(t.getKey(), number(round(sum * price)) + " " + energy.get("currency"));
		}
		return Controller.struct("sums", sums, "prices", prices);
	}

	/** Per hour of the one day, per day, or per calendar month of the period; 0 before "since". */
	private double[] points(List<?> hourly, LocalDate from, LocalDate to, int step) {
		double daily = 0;
		for (Object h : hourly)
			daily += ((Number) h).doubleValue();
		boolean counted = !from.isBefore(since());
		if (step == HOUR) {
			double[] p = new double[hourly.size()];
			for (int i = 0; i < p.length; i++)
				p[i] = counted ? ((Number) hourly.get(i)).doubleValue() : 0;
			return p;
		}
		int n = step == DAY ? (int) (to.toEpochDay() - from.toEpochDay() + 1)
				: (to.getYear() - from.getYear()) * 12 + to.getMonthValue() - from.getMonthValue() + 1;
		double[] p = new double[Math.max(n, 0)];
		for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1))
			if (!d.isBefore(since()))
				p[step == DAY ? (int) (d.toEpochDay() - from.toEpochDay())
						: (d.getYear() - from.getYear()) * 12 + d.getMonthValue() - from.getMonthValue()] += daily;
		return p;
	}

	private HashMap<String, Object> noData() {
		return Controller.struct("unit", new HashMap<String, Object>());
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> types() {
		Map<String, Object> energy = c.data("energy");
		return energy == null ? new HashMap<String, Object>() : (Map<String, Object>) energy.get("types");
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> meter(String type) {
		return (Map<String, Object>) types().get(type);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> zones(Map<String, Object> meter) {
		return (Map<String, Object>) meter.get("zones");
	}

	private LocalDate since() {
		Map<String, Object> energy = c.data("energy");
		return LocalDate.parse((String) energy.get("since"));
	}

	/** The controller's local date of a Unix time in seconds. */
	private static LocalDate date(Long seconds) {
		return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/** The Monday of an ISO week (week 53 of a 52-week year runs on into the next year). */
	private static LocalDate weekStart(int year, int week) {
		return LocalDate.of(year, 1, 4).with(DayOfWeek.MONDAY).plusWeeks(week - 1);
	}

	private static Double round(double v) {
		return Math.round(v * 1000) / 1000.0;
	}

	/** "12" for a whole number, "12.5" otherwise. */
	private static String number(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}
}
