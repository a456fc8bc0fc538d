/*
 * Builds a Swing options tab for a KNIME node and moves values between its widgets and the single
 * settings object held in nodeSettings. createOptionsPanel is called once from the constructor and
 * lays out one grid row per parameter. Most rows pair an input with a checkbox, and
 * updateComponents mirrors that checkbox as the input's enabled state. loadSettingsFrom fills
 * nodeSettings from the stored settings, copies each value into its widget, then calls
 * updateComponents. saveSettingsTo goes the other way: it copies every widget into nodeSettings,
 * validates, and writes out, relying on the constructor having created all widgets first.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievereleasehealthsessionstatistics;

import com.bratavan.nodes.sentry.v0.ArrayInput;
import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "RetrieveReleaseHealthSessionStatistics" Node. Gets the Release
 * Health Session data about Release Session data from Sentry.
 *
 */
@SuppressWarnings("deprecation")
class RetrieveReleaseHealthSessionStatisticsNodeDialog extends NodeDialogPane {

  /**
   * One settings object is reused for every load and save and is the only place values live
   * between the widgets and the stored NodeSettings. Each parameter must therefore use matching
   * setters in saveSettingsTo and getters in loadSettingsFrom.
   */
  private final RetrieveReleaseHealthSessionStatisticsNodeSettings nodeSettings = new RetrieveReleaseHealthSessionStatisticsNodeSettings();

  private JTextField organizationIdOrSlug;

  /**
   * Like organizationIdOrSlug and resultFormat, this input has no enable checkbox, and
   * updateComponents never disables it.
   */
  private ArrayInput field;

  /**
   * From here on most inputs are followed by an Enabled checkbox. The checkbox state is saved as
   * its own setting and decides whether the input is editable.
   */
  private JTextField start;

  private JCheckBox startEnabled;

  private JTextField end;

  private JCheckBox endEnabled;

  private ArrayInput environment;

  private JCheckBox environmentEnabled;

  private JTextField statsPeriod;

  private JCheckBox statsPeriodEnabled;

  private ArrayInput project;

  private JCheckBox projectEnabled;

  /**
   * Bounds and default come from constants in the settings class, so the spinner arrows stop at
   * that range.
   */
  private JSpinner perPage;

  private JCheckBox perPageEnabled;

  private JTextField interval;

  private JCheckBox intervalEnabled;

  private JTextField groupBy;

  private JCheckBox groupByEnabled;

  private JTextField orderBy;

  private JCheckBox orderByEnabled;

  private JSpinner includeTotals;

  private JCheckBox includeTotalsEnabled;

  private JSpinner includeSeries;

  private JCheckBox includeSeriesEnabled;

  private JTextField query;

  private JCheckBox queryEnabled;

  /**
   * Offers each entry of MAPPERS. Only the chosen mapper's identifier is stored, and
   * loadSettingsFrom turns it back into a mapper through getResponseMapper.
   */
  private JComboBox<ResponseMapper> resultFormat;

  /**
   * New pane for configuring the node.
   */
  RetrieveReleaseHealthSessionStatisticsNodeDialog() {
    super();

    // The whole tab, with every widget, is built here once. loadSettingsFrom and saveSettingsTo
    // both dereference these widgets, so they depend on this having run.
    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {
    // Each row has three columns: the label in column 0, a checkbox or a blank placeholder in
    // column 1, and the input in column 2.
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);

    c.gridy = 0;
    c.gridx = 0;
    // Labels get no extra width and are anchored east, so they sit flush against column 1 whatever
    // their text length.
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
    panel.add(organizationIdOrSlugLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    // An empty label stands in for the missing checkbox, so the input still lands in column 2 and
    // lines up with rows that have one.
    panel.add(new JLabel(""), c);
    c.gridx++;
    // Only the input column gets weight 1.0 and horizontal fill. When the dialog widens, the
    // inputs stretch while labels and checkboxes keep their size.
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    organizationIdOrSlug = new JTextField(30);
    panel.add(organizationIdOrSlug, c);

    // Every row resets gridx, weight, fill and anchor. If any reset were dropped, the previous
    // input's stretch or anchor would carry over to the next label.
    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton fieldLabel = new LabelButton("Field:");
    panel.add(fieldLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    field = new ArrayInput();
    panel.add(field, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton startLabel = new LabelButton("Start:");
    panel.add(startLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    startEnabled = new JCheckBox();
    // Clicking the checkbox fires an action event, which re-syncs the input's enabled state at
    // once.
    startEnabled.addActionListener(e -> updateComponents());
    // Clicking the label also flips the checkbox. setSelected called from code fires no
    // ActionEvent, so updateComponents is called here directly; otherwise the input would stay
    // enabled or disabled out of step with the tick.
    startLabel.addActionListener(
        e -> {
          startEnabled.setSelected(!startEnabled.isSelected());
          updateComponents();
        });
    panel.add(startEnabled, c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    // The 30 columns only set the preferred width; the horizontal fill still lets the field grow.
    start = new JTextField(30);
    panel.add(start, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton endLabel = new LabelButton("End:");
    panel.add(endLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    endEnabled = new JCheckBox();
    endEnabled.addActionListener(e -> updateComponents());
    endLabel.addActionListener(
        e -> {
          endEnabled.setSelected(!endEnabled.isSelected());
          updateComponents();
        });
    panel.add(endEnabled, c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    end = new JTextField(30);
    panel.add(end, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton environmentLabel = new LabelButton("Environment:");
    panel.add(environmentLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    environmentEnabled = new JCheckBox();
    environmentEnabled.addActionListener(e -> updateComponents());
    environmentLabel.addActionListener(
        e -> {
          environmentEnabled.setSelected(!environmentEnabled.isSelected());
          updateComponents();
        });
    panel.add(environmentEnabled, c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    environment = new ArrayInput();
    panel.add(environment, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton statsPeriodLabel = new LabelButton("Stats Period:");
    panel.add(statsPeriodLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    statsPeriodEnabled = new JCheckBox();
    statsPeriodEnabled.addActionListener(e -> updateComponents());
    statsPeriodLabel.addActionListener(
        e -> {
          statsPeriodEnabled.setSelected(!statsPeriodEnabled.isSelected());
          updateComponents();
        });
    panel.add(statsPeriodEnabled, c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    statsPeriod = new JTextField(30);
    panel.add(statsPeriod, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton projectLabel = new LabelButton("Project:");
    panel.add(projectLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    projectEnabled = new JCheckBox();
    projectEnabled.addActionListener(e -> updateComponents());
    projectLabel.addActionListener(
        e -> {
          projectEnabled.setSelected(!projectEnabled.isSelected());
          updateComponents();
        });
    panel.add(projectEnabled, c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    project = new ArrayInput();
    panel.add(project, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton perPageLabel = new LabelButton("Per Page:");
    panel.add(perPageLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    perPageEnabled = new JCheckBox();
    perPageEnabled.addActionListener(e -> updateComponents());
    perPageLabel.addActionListener(
        e -> {
          perPageEnabled.setSelected(!perPageEnabled.isSelected());
          updateComponents();
        });
    panel.add(perPageEnabled, c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    // The model takes the default, minimum, maximum and a step of 1. The SpinnerNumberModel
    // constructor throws IllegalArgumentException if the default does not lie between the bounds.
    perPage =
        new JSpinner(
            new SpinnerNumberModel(
                RetrieveReleaseHealthSessionStatisticsNodeSettings.PER_PAGE_DEFAULT_VALUE,
                RetrieveReleaseHealthSessionStatisticsNodeSettings.PER_PAGE_MINIMUM_VALUE,
                RetrieveReleaseHealthSessionStatisticsNodeSettings.PER_PAGE_MAXIMUM_VALUE,
                Integer.valueOf(1)));
    panel.add(perPage, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton intervalLabel = new LabelButton("Interval:");
    panel.add(intervalLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    intervalEnabled = new JCheckBox();
    intervalEnabled.addActionListener(e -> updateComponents());
    intervalLabel.addActionListener(
        e -> {
          intervalEnabled.setSelected(!intervalEnabled.isSelected());
          updateComponents();
        });
    panel.add(intervalEnabled, c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    interval = new JTextField(30);
    panel.add(interval, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton groupByLabel = new LabelButton("Group By:");
    panel.add(groupByLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    groupByEnabled = new JCheckBox();
    groupByEnabled.addActionListener(e -> updateComponents());
    groupByLabel.addActionListener(
        e -> {
          groupByEnabled.setSelected(!groupByEnabled.isSelected());
          updateComponents();
        });
    panel.add(groupByEnabled, c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    groupBy = new JTextField(30);
    panel.add(groupBy, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton orderByLabel = new LabelButton("Order By:");
    panel.add(orderByLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    orderByEnabled = new JCheckBox();
    orderByEnabled.addActionListener(e -> updateComponents());
    orderByLabel.addActionListener(
        e -> {
          orderByEnabled.setSelected(!orderByEnabled.isSelected());
          updateComponents();
        });
    panel.add(orderByEnabled, c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    orderBy = new JTextField(30);
    panel.add(orderBy, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton includeTotalsLabel = new LabelButton("Include Totals:");
    panel.add(includeTotalsLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    includeTotalsEnabled = new JCheckBox();
    includeTotalsEnabled.addActionListener(e -> updateComponents());
    includeTotalsLabel.addActionListener(
        e -> {
          includeTotalsEnabled.setSelected(!includeTotalsEnabled.isSelected());
          updateComponents();
        });
    panel.add(includeTotalsEnabled, c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    // Built the same way as perPage, with its own constants; saveSettingsTo reads the value back
    // as an Integer.
    includeTotals =
        new JSpinner(
            new SpinnerNumberModel(
                RetrieveReleaseHealthSessionStatisticsNodeSettings.INCLUDE_TOTALS_DEFAULT_VALUE,
                RetrieveReleaseHealthSessionStatisticsNodeSettings.INCLUDE_TOTALS_MINIMUM_VALUE,
                RetrieveReleaseHealthSessionStatisticsNodeSettings.INCLUDE_TOTALS_MAXIMUM_VALUE,
                Integer.valueOf(1)));
    panel.add(includeTotals, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton includeSeriesLabel = new LabelButton("Include Series:");
    panel.add(includeSeriesLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    includeSeriesEnabled = new JCheckBox();
    includeSeriesEnabled.addActionListener(e -> updateComponents());
    includeSeriesLabel.addActionListener(
        e -> {
          includeSeriesEnabled.setSelected(!includeSeriesEnabled.isSelected());
          updateComponents();
        });
    panel.add(includeSeriesEnabled, c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    includeSeries =
        new JSpinner(
            new SpinnerNumberModel(
                RetrieveReleaseHealthSessionStatisticsNodeSettings.INCLUDE_SERIES_DEFAULT_VALUE,
                RetrieveReleaseHealthSessionStatisticsNodeSettings.INCLUDE_SERIES_MINIMUM_VALUE,
                RetrieveReleaseHealthSessionStatisticsNodeSettings.INCLUDE_SERIES_MAXIMUM_VALUE,
                Integer.valueOf(1)));
    panel.add(includeSeries, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton queryLabel = new LabelButton("Query:");
    panel.add(queryLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    queryEnabled = new JCheckBox();
    queryEnabled.addActionListener(e -> updateComponents());
    queryLabel.addActionListener(
        e -> {
          queryEnabled.setSelected(!queryEnabled.isSelected());
          updateComponents();
        });
    panel.add(queryEnabled, c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    query = new JTextField(30);
    panel.add(query, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    // This label gets no listener because there is no checkbox for it to toggle.
    panel.add(new LabelButton("Result Format:"), c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    resultFormat = new JComboBox<>(RetrieveReleaseHealthSessionStatisticsNodeSettings.MAPPERS);
    // The renderer supplied by ResponseMapper decides how each mapper appears in the drop-down
    // list.
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);

    c.gridy++;
    return panel;
  }

  /**
   * Only the enabled flag of each optional input is set from its checkbox. organizationIdOrSlug,
   * field and resultFormat are left out and stay enabled. Disabling only greys a widget out;
   * saveSettingsTo still reads its value.
   */
  private void updateComponents() {
    start.setEnabled(startEnabled.isSelected());

    end.setEnabled(endEnabled.isSelected());

    environment.setEnabled(environmentEnabled.isSelected());

    statsPeriod.setEnabled(statsPeriodEnabled.isSelected());

    project.setEnabled(projectEnabled.isSelected());

    perPage.setEnabled(perPageEnabled.isSelected());

    interval.setEnabled(intervalEnabled.isSelected());

    groupBy.setEnabled(groupByEnabled.isSelected());

    orderBy.setEnabled(orderByEnabled.isSelected());

    includeTotals.setEnabled(includeTotalsEnabled.isSelected());

    includeSeries.setEnabled(includeSeriesEnabled.isSelected());

    query.setEnabled(queryEnabled.isSelected());
  }

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
    // Every value is copied, including those of unticked rows, next to its Enabled flag. Text left
    // in a disabled row therefore survives a save and reload, and the flag alone decides whether
    // it applies.
    nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
    nodeSettings.field(field.getValues());
    nodeSettings.start(start.getText());
    nodeSettings.startEnabled(startEnabled.isSelected());
    nodeSettings.end(end.getText());
    nodeSettings.endEnabled(endEnabled.isSelected());
    nodeSettings.environment(environment.getValues());
    nodeSettings.environmentEnabled(environmentEnabled.isSelected());
    nodeSettings.statsPeriod(statsPeriod.getText());
    nodeSettings.statsPeriodEnabled(statsPeriodEnabled.isSelected());
    nodeSettings.project(project.getValues());
    nodeSettings.projectEnabled(projectEnabled.isSelected());
    // The cast relies on the spinner value being an Integer; a value of another Number type would
    // fail here with ClassCastException.
    nodeSettings.perPage((Integer) perPage.getValue());
    nodeSettings.perPageEnabled(perPageEnabled.isSelected());
    nodeSettings.interval(interval.getText());
    nodeSettings.intervalEnabled(intervalEnabled.isSelected());
    nodeSettings.groupBy(groupBy.getText());
    nodeSettings.groupByEnabled(groupByEnabled.isSelected());
    nodeSettings.orderBy(orderBy.getText());
    nodeSettings.orderByEnabled(orderByEnabled.isSelected());
    nodeSettings.includeTotals((Integer) includeTotals.getValue());
    nodeSettings.includeTotalsEnabled(includeTotalsEnabled.isSelected());
    nodeSettings.includeSeries((Integer) includeSeries.getValue());
    nodeSettings.includeSeriesEnabled(includeSeriesEnabled.isSelected());
    nodeSettings.query(query.getText());
    nodeSettings.queryEnabled(queryEnabled.isSelected());
    // The mapper is stored as its identifier string, not as the object.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

    // Validation runs after all values are copied, so it sees the complete set. If it throws
    // InvalidSettingsException, the write on the next line is skipped and the stored settings stay
    // unchanged, although nodeSettings already holds the new values.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
      throws NotConfigurableException {

    // The stored settings go into nodeSettings first; each widget below then reads from
    // nodeSettings, not from settings directly.
    nodeSettings.loadSettingsFrom(settings);
    organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
    field.setValues(nodeSettings.field());
    start.setText(nodeSettings.start());
    startEnabled.setSelected(nodeSettings.startEnabled());
    end.setText(nodeSettings.end());
    endEnabled.setSelected(nodeSettings.endEnabled());
    environment.setValues(nodeSettings.environment());
    environmentEnabled.setSelected(nodeSettings.environmentEnabled());
    statsPeriod.setText(nodeSettings.statsPeriod());
    statsPeriodEnabled.setSelected(nodeSettings.statsPeriodEnabled());
    project.setValues(nodeSettings.project());
    projectEnabled.setSelected(nodeSettings.projectEnabled());
    // JSpinner.setValue passes the value to the model, and SpinnerNumberModel.setValue does no
    // bounds check. A stored number outside the minimum and maximum is therefore shown as is.
    perPage.setValue(nodeSettings.perPage());
    perPageEnabled.setSelected(nodeSettings.perPageEnabled());
    interval.setText(nodeSettings.interval());
    intervalEnabled.setSelected(nodeSettings.intervalEnabled());
    groupBy.setText(nodeSettings.groupBy());
    groupByEnabled.setSelected(nodeSettings.groupByEnabled());
    orderBy.setText(nodeSettings.orderBy());
    orderByEnabled.setSelected(nodeSettings.orderByEnabled());
    includeTotals.setValue(nodeSettings.includeTotals());
    includeTotalsEnabled.setSelected(nodeSettings.includeTotalsEnabled());
    includeSeries.setValue(nodeSettings.includeSeries());
    includeSeriesEnabled.setSelected(nodeSettings.includeSeriesEnabled());
    query.setText(nodeSettings.query());
    queryEnabled.setSelected(nodeSettings.queryEnabled());
    // Because the combo box is not editable, the selection changes only if the returned mapper
    // equals an entry of MAPPERS; otherwise the previous selection stays.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    // Must come last: the setSelected calls above fire no ActionEvent, so no checkbox listener ran
    // during loading, and the inputs' enabled states would otherwise not match the loaded flags.
    updateComponents();
  }
}
