/*
 * Builds the node's one-tab configuration form, with one grid row per request parameter: a label,
 * an optional enable checkbox and an editor. Clicking a checkbox or its label flips the checkbox
 * and calls updateComponents, which enables each optional editor only while its checkbox is
 * selected. saveSettingsTo copies every widget into the nodeSettings object, validates it and
 * writes it out. loadSettingsFrom runs the reverse path and then refreshes the enabled states.
 * Both directions go through the same nodeSettings instance, so its getters and setters define
 * what is stored.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsselectors;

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

class ListAnOrganizationsSelectorsNodeDialog extends NodeDialogPane {

    /**
     * One settings object serves as the buffer for every load and save; after a rejected save it
     * still holds the rejected input until the next load.
     */
    private final ListAnOrganizationsSelectorsNodeSettings nodeSettings =
        new ListAnOrganizationsSelectorsNodeSettings();

    /**
     * Required field: it has no checkbox, and updateComponents never disables it.
     */
    private JTextField organizationIdOrSlug;

    /**
     * ArrayInput editors exchange whole arrays through getValues and setValues, unlike the text
     * fields.
     */
    private ArrayInput environment;

    private JCheckBox environmentEnabled;

    private JTextField statsPeriod;

    private JCheckBox statsPeriodEnabled;

    private JTextField start;

    private JCheckBox startEnabled;

    private JTextField end;

    private JCheckBox endEnabled;

    private ArrayInput project;

    private JCheckBox projectEnabled;

    private JTextField sort;

    private JCheckBox sortEnabled;

    private JTextField cursor;

    private JCheckBox cursorEnabled;

    private JSpinner perPage;

    private JCheckBox perPageEnabled;

    private JTextField query;

    private JCheckBox queryEnabled;

    /**
     * The combo holds mapper objects, while the stored setting is only the selected mapper's
     * identifier string.
     */
    private JComboBox<ResponseMapper> resultFormat;

    ListAnOrganizationsSelectorsNodeDialog() {

        // The panel is built in the constructor, so every widget field is set before any load or
        // save call reaches it.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {

        // Three columns: column 0 holds the right-aligned label with no stretch, column 1 a
        // checkbox or empty placeholder, and column 2 the editor, which takes all extra width
        // through weightx 1 and horizontal fill.
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is changed and reused for every add, which works because
        // GridBagLayout copies constraints when a component is added. Each row therefore resets
        // gridx, weightx, fill and anchor before its label; otherwise the previous editor's
        // stretch would carry over into the label column.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;

        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills column 1 so the required field's editor still sits in column 2,
        // aligned with the optional rows.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);

        // Starts the next row: gridy advances and gridx returns to column 0.
        c.gridy++;
        c.gridx = 0;

        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton environmentLabel = new LabelButton("Environment:");
        panel.add(environmentLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        environmentEnabled = new JCheckBox();
        environmentEnabled.addActionListener(e -> updateComponents());
        // JCheckBox.setSelected fires no action listeners, so the label handler calls
        // updateComponents itself after toggling.
        environmentLabel.addActionListener(e -> {
            environmentEnabled.setSelected(!environmentEnabled.isSelected());
            updateComponents();
        });
        panel.add(environmentEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        environment = new ArrayInput();
        panel.add(environment, c);

        c.gridy++;
        c.gridx = 0;

        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton statsPeriodLabel = new LabelButton("Stats Period:");
        panel.add(statsPeriodLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        statsPeriodEnabled = new JCheckBox();
        statsPeriodEnabled.addActionListener(e -> updateComponents());
        statsPeriodLabel.addActionListener(e -> {
            statsPeriodEnabled.setSelected(!statsPeriodEnabled.isSelected());
            updateComponents();
        });
        panel.add(statsPeriodEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        statsPeriod = new JTextField(30);
        panel.add(statsPeriod, c);

        c.gridy++;
        c.gridx = 0;

        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton startLabel = new LabelButton("Start:");
        panel.add(startLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        startEnabled = new JCheckBox();
        startEnabled.addActionListener(e -> updateComponents());
        startLabel.addActionListener(e -> {
            startEnabled.setSelected(!startEnabled.isSelected());
            updateComponents();
        });
        panel.add(startEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        start = new JTextField(30);
        panel.add(start, c);

        c.gridy++;
        c.gridx = 0;

        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton endLabel = new LabelButton("End:");
        panel.add(endLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        endEnabled = new JCheckBox();
        endEnabled.addActionListener(e -> updateComponents());
        endLabel.addActionListener(e -> {
            endEnabled.setSelected(!endEnabled.isSelected());
            updateComponents();
        });
        panel.add(endEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        end = new JTextField(30);
        panel.add(end, c);

        c.gridy++;
        c.gridx = 0;

        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton projectLabel = new LabelButton("Project:");
        panel.add(projectLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        projectEnabled = new JCheckBox();
        projectEnabled.addActionListener(e -> updateComponents());
        projectLabel.addActionListener(e -> {
            projectEnabled.setSelected(!projectEnabled.isSelected());
            updateComponents();
        });
        panel.add(projectEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        project = new ArrayInput();
        panel.add(project, c);

        c.gridy++;
        c.gridx = 0;

        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton sortLabel = new LabelButton("Sort:");
        panel.add(sortLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        sortEnabled = new JCheckBox();
        sortEnabled.addActionListener(e -> updateComponents());
        sortLabel.addActionListener(e -> {
            sortEnabled.setSelected(!sortEnabled.isSelected());
            updateComponents();
        });
        panel.add(sortEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        sort = new JTextField(30);
        panel.add(sort, c);

        c.gridy++;
        c.gridx = 0;

        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton cursorLabel = new LabelButton("Cursor:");
        panel.add(cursorLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        cursorEnabled = new JCheckBox();
        cursorEnabled.addActionListener(e -> updateComponents());
        cursorLabel.addActionListener(e -> {
            cursorEnabled.setSelected(!cursorEnabled.isSelected());
            updateComponents();
        });
        panel.add(cursorEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        cursor = new JTextField(30);
        panel.add(cursor, c);

        c.gridy++;
        c.gridx = 0;

        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton perPageLabel = new LabelButton("Per Page:");
        panel.add(perPageLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        perPageEnabled = new JCheckBox();
        perPageEnabled.addActionListener(e -> updateComponents());
        perPageLabel.addActionListener(e -> {
            perPageEnabled.setSelected(!perPageEnabled.isSelected());
            updateComponents();
        });
        panel.add(perPageEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The initial value and bounds come from the settings class constants, with a step of 1.
        // saveSettingsTo casts the spinner value back to Integer, so the model must keep holding
        // Integer values.
        perPage = new JSpinner(new SpinnerNumberModel(ListAnOrganizationsSelectorsNodeSettings.PER_PAGE_DEFAULT_VALUE,
            ListAnOrganizationsSelectorsNodeSettings.PER_PAGE_MINIMUM_VALUE,
            ListAnOrganizationsSelectorsNodeSettings.PER_PAGE_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(perPage, c);

        c.gridy++;
        c.gridx = 0;

        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton queryLabel = new LabelButton("Query:");
        panel.add(queryLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        queryEnabled = new JCheckBox();
        queryEnabled.addActionListener(e -> updateComponents());
        queryLabel.addActionListener(e -> {
            queryEnabled.setSelected(!queryEnabled.isSelected());
            updateComponents();
        });
        panel.add(queryEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        query = new JTextField(30);
        panel.add(query, c);

        c.gridy++;
        c.gridx = 0;

        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // Like the first row, the result format row has a placeholder instead of a checkbox in
        // column 1, and updateComponents never disables it.
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The items are the mapper objects from the settings class, drawn by ResponseMapper's
        // renderer.
        resultFormat = new JComboBox<>(ListAnOrganizationsSelectorsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Only the nine optional editors are touched; the checkboxes, the identifier field and the
     * result format combo stay enabled. A disabled editor keeps its content, which is still saved
     * together with its unchecked flag.
     */
    private void updateComponents() {

        environment.setEnabled(environmentEnabled.isSelected());
        statsPeriod.setEnabled(statsPeriodEnabled.isSelected());
        start.setEnabled(startEnabled.isSelected());
        end.setEnabled(endEnabled.isSelected());
        project.setEnabled(projectEnabled.isSelected());
        sort.setEnabled(sortEnabled.isSelected());
        cursor.setEnabled(cursorEnabled.isSelected());
        perPage.setEnabled(perPageEnabled.isSelected());
        query.setEnabled(queryEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {

        // Widget values are copied whatever each checkbox's state, so a disabled parameter keeps
        // its value in the saved settings.
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.environment(environment.getValues());
        nodeSettings.environmentEnabled(environmentEnabled.isSelected());
        nodeSettings.statsPeriod(statsPeriod.getText());
        nodeSettings.statsPeriodEnabled(statsPeriodEnabled.isSelected());
        nodeSettings.start(start.getText());
        nodeSettings.startEnabled(startEnabled.isSelected());
        nodeSettings.end(end.getText());
        nodeSettings.endEnabled(endEnabled.isSelected());
        nodeSettings.project(project.getValues());
        nodeSettings.projectEnabled(projectEnabled.isSelected());
        nodeSettings.sort(sort.getText());
        nodeSettings.sortEnabled(sortEnabled.isSelected());
        nodeSettings.cursor(cursor.getText());
        nodeSettings.cursorEnabled(cursorEnabled.isSelected());
        nodeSettings.perPage((Integer)perPage.getValue());
        nodeSettings.perPageEnabled(perPageEnabled.isSelected());
        nodeSettings.query(query.getText());
        nodeSettings.queryEnabled(queryEnabled.isSelected());
        // The selected item is cast to ResponseMapper and reduced to its identifier string.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is added to settings, so a missing identifier or result
        // format aborts the save with InvalidSettingsException and leaves the store untouched,
        // though the nodeSettings fields above are already overwritten.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {

        // Settings go into the buffer first, then into each widget in the same order
        // saveSettingsTo reads them.
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        environment.setValues(nodeSettings.environment());
        environmentEnabled.setSelected(nodeSettings.environmentEnabled());
        statsPeriod.setText(nodeSettings.statsPeriod());
        statsPeriodEnabled.setSelected(nodeSettings.statsPeriodEnabled());
        start.setText(nodeSettings.start());
        startEnabled.setSelected(nodeSettings.startEnabled());
        end.setText(nodeSettings.end());
        endEnabled.setSelected(nodeSettings.endEnabled());
        project.setValues(nodeSettings.project());
        projectEnabled.setSelected(nodeSettings.projectEnabled());
        sort.setText(nodeSettings.sort());
        sortEnabled.setSelected(nodeSettings.sortEnabled());
        cursor.setText(nodeSettings.cursor());
        cursorEnabled.setSelected(nodeSettings.cursorEnabled());
        perPage.setValue(nodeSettings.perPage());
        perPageEnabled.setSelected(nodeSettings.perPageEnabled());
        query.setText(nodeSettings.query());
        queryEnabled.setSelected(nodeSettings.queryEnabled());
        // Selects the mapper object resolved from the stored identifier rather than the string
        // itself, since the combo holds mapper objects.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Called last because setSelected on the checkboxes fires no action events, so the editors
        // would otherwise keep the enabled state they had before loading.
        updateComponents();
    }
}
