/*
 * Builds the node's Swing options tab, with rows for the organization and monitor identifiers, an
 * optional list of environment values switched by a checkbox, and a result-format drop-down.
 * Values pass through a private settings object. loadSettingsFrom reads stored settings into it
 * and then copies them into the widgets. saveSettingsTo copies the widgets into it, validates, and
 * writes it out. updateComponents enables the environment input only while its checkbox is ticked;
 * it runs after each load and on each checkbox or label click.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteamonitorormonitorenvironments;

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

class DeleteAMonitorOrMonitorEnvironmentsNodeDialog extends NodeDialogPane {

    /**
     * Acts only as a bridge between the stored NodeSettings and the widgets. It is separate from
     * the model's own settings instance, and the two meet only through saved settings.
     */
    private final DeleteAMonitorOrMonitorEnvironmentsNodeSettings nodeSettings = new DeleteAMonitorOrMonitorEnvironmentsNodeSettings();

    private JTextField organizationIdOrSlug;

    private JTextField monitorIdOrSlug;

    private ArrayInput environment;

    private JCheckBox environmentEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    DeleteAMonitorOrMonitorEnvironmentsNodeDialog() {
        super();
        // All widgets are created here, before the framework can call loadSettingsFrom, so every
        // widget field is non-null by the time values are pushed into them.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        // Each row has three columns: a right-aligned label at gridx 0, a checkbox or blank
        // placeholder at gridx 1, and the input at gridx 2, which takes all spare width through
        // weightx 1. One constraints object is reused, so every row resets gridx, weightx, fill
        // and anchor that the previous row's input cell left changed.
        var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var organizationLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills the middle column so this row's text field lines up with the
        // environment row, where that column holds the checkbox.
        panel.add(new JLabel(""), c);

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
        var monitorLabel = new LabelButton("Monitor Id or Slug:");
        panel.add(monitorLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        monitorIdOrSlug = new JTextField(30);
        panel.add(monitorIdOrSlug, c);


        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var environmentLabel = new LabelButton("Environment:");
        panel.add(environmentLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        environmentEnabled = new JCheckBox();
        environmentEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the checkbox too. JCheckBox.setSelected fires no ActionEvent,
        // so updateComponents must be called here explicitly; the checkbox's own listener would
        // not run.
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
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The items are the same ResponseMapper instances that the settings resolve in
        // getResponseMapper, so loadSettingsFrom can reselect the stored mapper with
        // setSelectedItem.
        resultFormat = new JComboBox<>(DeleteAMonitorOrMonitorEnvironmentsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);


        c.gridy++;

        return panel;
    }

    private void updateComponents() {
        // Only disables the input. Its values are kept and still saved together with a false flag,
        // so ticking the box again restores them.
        environment.setEnabled(environmentEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.monitorIdOrSlug(monitorIdOrSlug.getText());
        nodeSettings.environment(environment.getValues());
        nodeSettings.environmentEnabled(environmentEnabled.isSelected());
        // The saved value is the mapper's identifier, not the mapper itself; getResponseMapper
        // maps it back on load.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written. An empty organization or monitor field
        // therefore aborts the save with the settings' specific message, and the stored settings
        // stay unchanged.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // The order matters: the settings are filled first, then the widgets are set from them,
        // and updateComponents runs last so the enabled state matches the loaded checkbox flag.
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        monitorIdOrSlug.setText(nodeSettings.monitorIdOrSlug());
        environment.setValues(nodeSettings.environment());
        environmentEnabled.setSelected(nodeSettings.environmentEnabled());
        // getResponseMapper throws NoSuchElementException if the stored identifier matches no
        // entry in MAPPERS, which makes the dialog fail to open.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
