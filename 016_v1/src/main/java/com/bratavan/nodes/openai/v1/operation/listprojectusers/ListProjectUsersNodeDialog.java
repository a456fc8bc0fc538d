/*
 * Builds the Swing options tab for the list-project-users node and moves values between its
 * widgets and a private ListProjectUsersNodeSettings instance. The panel is a three-column grid: a
 * clickable label, an optional enable checkbox, then the input widget. On load, KNIME settings are
 * read into the settings object and copied to the widgets; on save, widget values are copied back,
 * validated and written out. updateComponents keeps the limit spinner and after field enabled only
 * while their checkboxes are ticked.
 */
package com.bratavan.nodes.openai.v1.operation.listprojectusers;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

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

class ListProjectUsersNodeDialog extends NodeDialogPane {

    /**
     * Used as a conversion buffer between the widgets and NodeSettings; the node model holds its
     * own separate instance.
     */
    private final ListProjectUsersNodeSettings nodeSettings = new ListProjectUsersNodeSettings();

    private JTextField projectId;
    private JSpinner limit;
    private JCheckBox limitEnabled;
    private JTextField after;
    private JCheckBox afterEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    ListProjectUsersNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor before adding its label; otherwise the previous row's stretched input
        // settings would carry over to the label.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);

        // Parameter Row
        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton projectIdLabel = new LabelButton("Project Id:");
        panel.add(projectIdLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        // An empty label fills the checkbox column for a required parameter, so the input widgets
        // of all rows line up in the third column.
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        projectId = new JTextField(30);
        panel.add(projectId, constraints);

        // Parameter Row
        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        limitEnabled = new JCheckBox();
        limitEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the checkbox; setSelected fires no ActionEvent, so
        // updateComponents has to be called here explicitly.
        limitLabel.addActionListener(e -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The minimum and maximum from the settings are null, which SpinnerNumberModel treats as
        // no bound; the spinner starts at 20 and steps by 1.
        limit = new JSpinner(new SpinnerNumberModel(
                ListProjectUsersNodeSettings.LIMIT_DEFAULT_VALUE,
                ListProjectUsersNodeSettings.LIMIT_MINIMUM_VALUE,
                ListProjectUsersNodeSettings.LIMIT_MAXIMUM_VALUE,
                Integer.valueOf(1)
        ));
        panel.add(limit, constraints);

        // Parameter Row
        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton afterLabel = new LabelButton("After:");
        panel.add(afterLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        afterEnabled = new JCheckBox();
        afterEnabled.addActionListener(e -> updateComponents());
        afterLabel.addActionListener(e -> {
            afterEnabled.setSelected(!afterEnabled.isSelected());
            updateComponents();
        });
        panel.add(afterEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        after = new JTextField(30);
        panel.add(after, constraints);

        // Parameter Row
        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The combo box holds the same mapper instances as MAPPERS, so the instance returned by
        // getResponseMapper can be selected on load.
        resultFormat = new JComboBox<ResponseMapper>(ListProjectUsersNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);

        constraints.gridy++;

        return panel;
    }

    /**
     * Disabling only greys the widget out: it keeps its value, and saveSettingsTo still stores
     * that value alongside the unticked flag.
     */
    private void updateComponents() {
        limit.setEnabled(limitEnabled.isSelected());
        after.setEnabled(afterEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Values of disabled fields are copied too, so an unticked limit still keeps its number
        // across save and load.
        nodeSettings.projectId(projectId.getText());
        nodeSettings.limit((Integer) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.after(after.getText());
        nodeSettings.afterEnabled(afterEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validating before writing makes the dialog reject an empty Project Id with
        // InvalidSettingsException instead of saving it.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        projectId.setText(nodeSettings.projectId());
        // limit() returns an int that autoboxes to Integer, matching the spinner model's type so
        // the (Integer) cast in saveSettingsTo holds.
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        after.setText(nodeSettings.after());
        afterEnabled.setSelected(nodeSettings.afterEnabled());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Runs last because setSelected on the checkboxes fires no action listeners, so without it
        // the enabled state would not follow the loaded flags.
        updateComponents();
    }

}
