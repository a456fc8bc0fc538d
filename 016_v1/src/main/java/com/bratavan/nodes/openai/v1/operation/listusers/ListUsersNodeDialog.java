/*
 * Builds the settings dialog for the user-listing node: one Options tab whose rows pair a label,
 * an enable checkbox and an input for the limit and after values, plus a result format chooser.
 * Loading copies stored settings into a private settings object and from there into the widgets,
 * then calls updateComponents so each input's enabled state matches its checkbox. Saving goes the
 * other way and validates before writing.
 */
package com.bratavan.nodes.openai.v1.operation.listusers;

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

class ListUsersNodeDialog extends NodeDialogPane {

    /**
     * The dialog's own working copy of the settings, separate from the node model's instance;
     * values pass between the two only through saved settings.
     */
    private final ListUsersNodeSettings nodeSettings;
    private JSpinner limit;
    private JCheckBox limitEnabled;
    private JTextField after;
    private JCheckBox afterEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    ListUsersNodeDialog() {
        this.nodeSettings = new ListUsersNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor, because the previous cell's values carry over.
        final var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        limitEnabled = new JCheckBox();
        limitEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the checkbox in code, and setSelected does not fire the
        // checkbox's action listener, so updateComponents is called here as well.
        limitLabel.addActionListener(e -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitEnabled, c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The null minimum and maximum leave the spinner unbounded. Value and step are Integers,
        // so getValue later returns an Integer for the cast in saveSettingsTo.
        limit = new JSpinner(new SpinnerNumberModel(ListUsersNodeSettings.LIMIT_DEFAULT_VALUE,
                ListUsersNodeSettings.LIMIT_MINIMUM_VALUE, ListUsersNodeSettings.LIMIT_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(limit, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var afterLabel = new LabelButton("After:");
        panel.add(afterLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        afterEnabled = new JCheckBox();
        afterEnabled.addActionListener(e -> updateComponents());
        afterLabel.addActionListener(e -> {
            afterEnabled.setSelected(!afterEnabled.isSelected());
            updateComponents();
        });
        panel.add(afterEnabled, c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        after = new JTextField(30);
        panel.add(after, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label fills the checkbox column so the combo lines up with the inputs above;
        // the result format has no enable flag.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(ListUsersNodeSettings.MAPPERS);
        // The combo holds the MAPPERS instances themselves, and the renderer decides how each one
        // is shown.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Greys out each input whose checkbox is clear; the widget still holds its value, and that
     * value is still saved.
     */
    private void updateComponents() {
        limit.setEnabled(limitEnabled.isSelected());
        after.setEnabled(afterEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.limit((Integer) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.after(after.getText());
        nodeSettings.afterEnabled(afterEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written, so a failing check raises
        // InvalidSettingsException and nothing reaches the settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Fills the widgets from freshly loaded settings, in the same order that saveSettingsTo reads
     * them back.
     */
    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        // A null after value shows as an empty field, so saving an untouched dialog stores an
        // empty string rather than null.
        after.setText(nodeSettings.after());
        afterEnabled.setSelected(nodeSettings.afterEnabled());
        // getResponseMapper returns an entry of the same MAPPERS array the combo was built from,
        // so selection by equality finds it; an unmatched stored format throws here instead.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Needed after loading because setting the checkboxes in code does not fire their
        // listeners.
        updateComponents();
    }

}
