/*
 * Builds the Swing options tab for the replay-count request and moves values between its widgets
 * and the node's settings object. createOptionsPanel lays out one grid row per parameter: a label,
 * then an enable checkbox or an empty placeholder for fields that always apply, then the input.
 * updateComponents ties each optional input's enabled state to its checkbox. It runs when a
 * checkbox or its label is clicked, and again after loading. saveSettingsTo copies every widget
 * into the shared nodeSettings, validates, then writes, and loadSettingsFrom goes the other way.
 */
package com.bratavan.nodes.sentry.v0.operation.returnacountofreplays;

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
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class ReturnACountOfReplaysNodeDialog extends NodeDialogPane {
    /**
     * One settings instance kept for the dialog's lifetime. Both saveSettingsTo and
     * loadSettingsFrom pass through it, so it is the staging area between the widgets and the
     * NodeSettings objects.
     */
    private final ReturnACountOfReplaysNodeSettings nodeSettings;
    /**
     * Has no enable checkbox because the organization id is always used.
     */
    private JTextField organizationIdOrSlug;
    private JTextField end;
    private JCheckBox endEnabled;
    private ArrayInput environment;
    private JCheckBox environmentEnabled;
    private JTextField start;
    private JCheckBox startEnabled;
    private JTextField statsPeriod;
    private JCheckBox statsPeriodEnabled;
    private ArrayInput project;
    private JCheckBox projectEnabled;
    private JTextField query;
    private JCheckBox queryEnabled;
    /**
     * Lists the ResponseMapper choices; the saved setting holds only the selected mapper's
     * identifier.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * The widget fields are assigned inside createOptionsPanel, so the panel must be built here
     * before the framework calls load or save.
     */
    ReturnACountOfReplaysNodeDialog() {
        this.nodeSettings = new ReturnACountOfReplaysNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        // The same constraints object is reused and mutated for every cell. The insets therefore
        // apply everywhere, while gridx, weightx, fill and anchor must be reset at the start of
        // each row.
        c.insets = new Insets(2, 2, 2, 2);

        // Row layout: column 0 holds a right-aligned label with no extra width, column 1 the
        // toggle, and column 2 the input. The input takes all spare width through weightx 1 and
        // horizontal fill.
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Empty label that occupies column 1 so this row's input lines up with the inputs of the
        // optional rows.
        final JLabel organizationIdOrSlugEnabledLabel = new JLabel("");
        panel.add(organizationIdOrSlugEnabledLabel, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);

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
        // Clicking the checkbox itself fires an action event, so updateComponents runs directly.
        endEnabled.addActionListener(e -> updateComponents());
        // The label acts as a second toggle. setSelected does not fire ActionListeners, so
        // updateComponents must be called explicitly after flipping the box.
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
        final LabelButton environmentLabel = new LabelButton("Environment:");
        panel.add(environmentLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        environmentEnabled = new JCheckBox();
        environmentEnabled.addActionListener(e -> updateComponents());
        environmentLabel.addActionListener(e -> {
            environmentEnabled.setSelected(!environmentEnabled.isSelected());
            updateComponents();
        });
        panel.add(environmentEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Multi-value input; its values are read as a String array and the model sends each one as
        // a separate query parameter.
        environment = new ArrayInput();
        panel.add(environment, c);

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
        final LabelButton resultFormatLabel = new LabelButton("Result Format:");
        panel.add(resultFormatLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Placeholder like the one in the first row, because a result format is always applied.
        final JLabel resultFormatEnabledLabel = new JLabel("");
        panel.add(resultFormatEnabledLabel, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The choices come from the settings class's MAPPERS, and the renderer controls how each
        // mapper is shown in the list.
        resultFormat = new JComboBox<>(ReturnACountOfReplaysNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Only the optional inputs are toggled; the organization id and result format stay editable.
     * Disabling an input does not clear its text, and saveSettingsTo still stores it, so
     * re-enabling brings back the old value.
     */
    private void updateComponents() {
        end.setEnabled(endEnabled.isSelected());
        environment.setEnabled(environmentEnabled.isSelected());
        start.setEnabled(startEnabled.isSelected());
        statsPeriod.setEnabled(statsPeriodEnabled.isSelected());
        project.setEnabled(projectEnabled.isSelected());
        query.setEnabled(queryEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Every value is stored whether or not its toggle is on. The model's enabled flags alone
        // decide which parameters are sent.
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.end(end.getText());
        nodeSettings.endEnabled(endEnabled.isSelected());
        nodeSettings.environment(environment.getValues());
        nodeSettings.environmentEnabled(environmentEnabled.isSelected());
        nodeSettings.start(start.getText());
        nodeSettings.startEnabled(startEnabled.isSelected());
        nodeSettings.statsPeriod(statsPeriod.getText());
        nodeSettings.statsPeriodEnabled(statsPeriodEnabled.isSelected());
        nodeSettings.project(project.getValues());
        nodeSettings.projectEnabled(projectEnabled.isSelected());
        nodeSettings.query(query.getText());
        nodeSettings.queryEnabled(queryEnabled.isSelected());
        final ResponseMapper responseMapper = (ResponseMapper) resultFormat.getSelectedItem();
        // The mapper is persisted by its identifier string rather than as the object.
        nodeSettings.resultFormat(responseMapper.identifier());
        // Validation runs before writing, so an InvalidSettingsException stops the save and the
        // outgoing settings stay unwritten.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // Settings are loaded into the shared instance first, then pushed into each widget.
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        end.setText(nodeSettings.end());
        endEnabled.setSelected(nodeSettings.endEnabled());
        environment.setValues(nodeSettings.environment());
        environmentEnabled.setSelected(nodeSettings.environmentEnabled());
        start.setText(nodeSettings.start());
        startEnabled.setSelected(nodeSettings.startEnabled());
        statsPeriod.setText(nodeSettings.statsPeriod());
        statsPeriodEnabled.setSelected(nodeSettings.statsPeriodEnabled());
        project.setValues(nodeSettings.project());
        projectEnabled.setSelected(nodeSettings.projectEnabled());
        query.setText(nodeSettings.query());
        queryEnabled.setSelected(nodeSettings.queryEnabled());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Runs last because the setSelected calls above fire no action events, so the inputs'
        // enabled states would otherwise not match the loaded flags.
        updateComponents();
    }

}
