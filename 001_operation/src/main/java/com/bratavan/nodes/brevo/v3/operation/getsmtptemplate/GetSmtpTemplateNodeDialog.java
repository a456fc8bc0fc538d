/*
 * Swing dialog for the template-fetching node, with a spinner for the template id and a combo box
 * of response mappers laid out in a three-column grid. loadSettingsFrom reads stored settings into
 * a private settings object and pushes them into the widgets; saveSettingsTo pulls the widget
 * values back into that object, validates it, then writes it. The settings object is the only
 * bridge between the widgets and the stored configuration.
 */
package com.bratavan.nodes.brevo.v3.operation.getsmtptemplate;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetSmtpTemplateNodeDialog extends NodeDialogPane {

    /**
     * The dialog's own instance, separate from the one in the node model; both read and write the
     * same keys.
     */
    private final GetSmtpTemplateNodeSettings nodeSettings = new GetSmtpTemplateNodeSettings();

    private JSpinner templateId;

    private JComboBox<ResponseMapper> resultFormat;

    GetSmtpTemplateNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, so any field changed for one column
        // must be reset before the next row.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton label = new LabelButton("Template Id:");
        panel.add(label, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills the middle column, keeping the input in the third column, where
        // weightx 1.0 lets it stretch.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // With null minimum and maximum, SpinnerNumberModel puts no bound on the id; it starts at
        // 0 and steps by 1.
        templateId = new JSpinner(new SpinnerNumberModel(GetSmtpTemplateNodeSettings.TEMPLATE_ID_DEFAULT_VALUE,
                GetSmtpTemplateNodeSettings.TEMPLATE_ID_MINIMUM_VALUE,
                GetSmtpTemplateNodeSettings.TEMPLATE_ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(templateId, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Holds the same mapper instances as MAPPERS, which lets loadSettingsFrom select an entry
        // by passing the object returned from getResponseMapper.
        resultFormat = new JComboBox<ResponseMapper>(GetSmtpTemplateNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // The spinner model holds Integer values, so the cast unboxes the current number.
        nodeSettings.templateId((int) templateId.getValue());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validating before writing means a bad result format raises InvalidSettingsException and
        // nothing is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        templateId.setValue(nodeSettings.templateId());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
