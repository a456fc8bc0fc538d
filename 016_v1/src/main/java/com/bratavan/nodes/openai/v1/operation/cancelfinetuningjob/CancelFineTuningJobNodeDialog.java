/*
 * Builds the settings dialog for the fine-tuning-job cancel node: one Options tab with a job-id
 * text field and a result-format combo box listing CancelFineTuningJobNodeSettings.MAPPERS.
 * loadSettingsFrom reads stored settings into a private settings object and then fills the
 * widgets. saveSettingsTo reverses that: it copies widget values back, validates them and writes
 * them out. The dialog's settings instance is separate from the model's, so the two exchange
 * values only through the NodeSettings passed in.
 */
package com.bratavan.nodes.openai.v1.operation.cancelfinetuningjob;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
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

class CancelFineTuningJobNodeDialog extends NodeDialogPane {
    private final CancelFineTuningJobNodeSettings nodeSettings;

    private JTextField fineTuningJobId;
    private JComboBox<ResponseMapper> resultFormat;

    CancelFineTuningJobNodeDialog() {
        nodeSettings = new CancelFineTuningJobNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    /**
     * Two GridBag rows with three columns each: a label anchored east, an empty JLabel spacer
     * anchored west, and the input. Only the input gets weightx 1 and horizontal fill, so it
     * absorbs any extra width.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton fineTuningJobIdLabel = new LabelButton("Fine Tuning Job Id:");
        panel.add(fineTuningJobIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        fineTuningJobId = new JTextField(30);
        panel.add(fineTuningJobId, c);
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
        // Uses the same MAPPERS instances that getResponseMapper returns, so setSelectedItem
        // during load selects the matching entry. The first entry is selected from the start.
        resultFormat = new JComboBox<>(CancelFineTuningJobNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.fineTuningJobId(fineTuningJobId.getText());
        // The combo contains only ResponseMapper entries, so the cast holds. Only the identifier
        // string is stored.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Checked before writing: an empty or null job id throws InvalidSettingsException, and
        // nothing reaches the settings object.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        fineTuningJobId.setText(nodeSettings.fineTuningJobId());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
