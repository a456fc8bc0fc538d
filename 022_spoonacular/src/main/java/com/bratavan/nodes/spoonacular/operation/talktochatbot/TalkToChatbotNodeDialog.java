/*
 * Builds the single "Options" tab for a chatbot request: a required text field, an optional
 * context id guarded by a checkbox, and a result-format choice drawn from
 * TalkToChatbotNodeSettings.MAPPERS. Widgets sit in a three-column grid of label, checkbox slot
 * and input. On load, values flow from the stored settings into the widgets, and updateComponents
 * syncs the enabled state. On save, they flow back into a private settings object that is
 * validated before being written, so an invalid form is rejected instead of stored.
 */
package com.bratavan.nodes.spoonacular.operation.talktochatbot;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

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

class TalkToChatbotNodeDialog extends NodeDialogPane {

    /**
     * Scratch copy used to move values between the widgets and the NodeSettings passed in by the
     * framework.
     */
    private final TalkToChatbotNodeSettings nodeSettings = new TalkToChatbotNodeSettings();

    private JTextField text;
    private JTextField contextId;
    private JCheckBox contextIdEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    TalkToChatbotNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor before adding its label; without the reset the previous row's stretch and
        // alignment would carry into the label column.
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton textLabel = new LabelButton("Text:");
        panel.add(textLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills the middle column so this field lines up with the context id
        // field, which has a real checkbox in that column.
        panel.add(new JLabel(""), c); // placeholder for checkbox
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        text = new JTextField(30);
        panel.add(text, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton contextIdLabel = new LabelButton("Context Id:");
        panel.add(contextIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        contextIdEnabled = new JCheckBox();
        // Both the checkbox and a click on its label re-run updateComponents, so the field's
        // enabled state follows the checkbox.
        contextIdEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the checkbox in code; setSelected fires no action event, so
        // updateComponents has to be called here explicitly.
        contextIdLabel.addActionListener(e -> {
            contextIdEnabled.setSelected(!contextIdEnabled.isSelected());
            updateComponents();
        });
        panel.add(contextIdEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        contextId = new JTextField(30);
        panel.add(contextId, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c); // placeholder for checkbox
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo holds the shared MAPPERS instances, so loadSettingsFrom can select the exact
        // instance that getResponseMapper returns.
        resultFormat = new JComboBox<>(TalkToChatbotNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * Only the field is disabled; its text is kept and still saved, so unticking and reticking
     * restores the earlier id.
     */
    private void updateComponents() {
        contextId.setEnabled(contextIdEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.text(text.getText());
        nodeSettings.contextId(contextId.getText());
        nodeSettings.contextIdEnabled(contextIdEnabled.isSelected());
        // Stores the mapper's identifier, not the object; getResponseMapper later turns it back
        // into the mapper by equality.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an empty Text throws InvalidSettingsException and
        // nothing is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        text.setText(nodeSettings.text());
        contextId.setText(nodeSettings.contextId());
        contextIdEnabled.setSelected(nodeSettings.contextIdEnabled());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Needed because setting the checkbox in code does not trigger its action listener.
        updateComponents();
    }
}
