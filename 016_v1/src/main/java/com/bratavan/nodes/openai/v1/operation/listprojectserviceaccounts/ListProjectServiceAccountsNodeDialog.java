/*
 * Builds a one-tab Swing form for the service-account listing request and copies its values to and
 * from a settings holder. The form has rows of three GridBag columns: a clickable label, an
 * optional enable checkbox or an empty placeholder, and a stretching input. loadSettingsFrom fills
 * the inputs from stored settings, then calls updateComponents so the spinner and text field
 * follow their checkboxes. saveSettingsTo reads the inputs back, validates them, and writes them
 * out.
 */
package com.bratavan.nodes.openai.v1.operation.listprojectserviceaccounts;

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

/**
 * The dialog of the OpenAI ListProjectServiceAccounts node.
 */
class ListProjectServiceAccountsNodeDialog extends NodeDialogPane {
    /**
     * The dialog fills this holder from the inputs before validating and saving, and reads the
     * inputs back from it after loading.
     */
    private final ListProjectServiceAccountsNodeSettings nodeSettings;
    private JTextField projectId;
    private JSpinner limit;
    private JCheckBox limitEnabled;
    private JTextField after;
    private JCheckBox afterEnabled;
    /**
     * The items are the mapper objects themselves, so setSelectedItem works on load because
     * getResponseMapper returns an element of the same MAPPERS array the box was built from.
     */
    private JComboBox<ResponseMapper> resultFormat;

    ListProjectServiceAccountsNodeDialog() {
        nodeSettings = new ListProjectServiceAccountsNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Column 0 holds the right-aligned label and column 1 the checkbox or placeholder. Column
        // 2 holds the input, and it alone gets weightx 1, so it takes all spare width.
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton projectIdLabel = new LabelButton("Project Id:");
        panel.add(projectIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label fills the checkbox column on rows that have no enable flag, so every
        // input stays in column 2.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        projectId = new JTextField(30);
        panel.add(projectId, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        limitEnabled = new JCheckBox();
        // Clicking the checkbox directly changes only its own state, so the listener re-syncs the
        // spinner's enabled state.
        limitEnabled.addActionListener((e) -> updateComponents());
        // Clicking the label toggles the checkbox as well. setSelected fires no action event, so
        // updateComponents must be called here explicitly.
        limitLabel.addActionListener((e) -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The settings give null minimum and maximum, which leaves the spinner unbounded. It
        // starts at the default of 20 and steps by 1.
        limit = new JSpinner(new SpinnerNumberModel(
            ListProjectServiceAccountsNodeSettings.LIMIT_DEFAULT_VALUE,
            ListProjectServiceAccountsNodeSettings.LIMIT_MINIMUM_VALUE,
            ListProjectServiceAccountsNodeSettings.LIMIT_MAXIMUM_VALUE,
            Integer.valueOf(1)
        ));
        panel.add(limit, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton afterLabel = new LabelButton("After:");
        panel.add(afterLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        afterEnabled = new JCheckBox();
        afterEnabled.addActionListener((e) -> updateComponents());
        // Same label-toggles-checkbox pattern as the limit row, repeated for the after field.
        afterLabel.addActionListener((e) -> {
            afterEnabled.setSelected(!afterEnabled.isSelected());
            updateComponents();
        });
        panel.add(afterEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        after = new JTextField(30);
        panel.add(after, c);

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
        resultFormat = new JComboBox<>(ListProjectServiceAccountsNodeSettings.MAPPERS);
        // The renderer decides how each mapper appears in the list, since the items are mapper
        // objects rather than strings.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;
        return panel;
    }

    /**
     * Only the enabled state changes here, and the values themselves are kept. The model later
     * skips a parameter whose checkbox is cleared, not one whose field is empty.
     */
    private void updateComponents() {
        limit.setEnabled(limitEnabled.isSelected());
        after.setEnabled(afterEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Values are copied even when their checkbox is cleared, so a disabled limit or after
        // value survives a save and reappears on reopen.
        nodeSettings.projectId(projectId.getText());
        // The cast holds because the spinner model was built from Integer values.
        nodeSettings.limit((Integer) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.after(after.getText());
        nodeSettings.afterEnabled(afterEnabled.isSelected());
        // Only the mapper's identifier is stored; getResponseMapper turns it back into the object
        // when needed.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing, so an empty project id throws InvalidSettingsException
        // and nothing is written.
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // Keys missing from the stored settings fall back to the holder's defaults here.
        nodeSettings.loadSettingsFrom(settings);
        projectId.setText(nodeSettings.projectId());
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        after.setText(nodeSettings.after());
        afterEnabled.setSelected(nodeSettings.afterEnabled());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // This call is required because setSelected on the checkboxes above fires no action event
        // that would update the enabled states.
        updateComponents();
    }
}
