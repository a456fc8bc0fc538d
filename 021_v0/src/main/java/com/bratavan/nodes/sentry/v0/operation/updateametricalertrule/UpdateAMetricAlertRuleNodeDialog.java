/*
 * Builds the Swing dialog that edits a metric-alert-rule update: an organization text field, an
 * alert rule id spinner, a JSON body editor and a result-format combo box. loadSettingsFrom reads
 * stored settings into a private settings object and copies them into the widgets. saveSettingsTo
 * goes the other way, copying widget values into that object and validating them before anything
 * is written. The widgets are created once in the constructor, so they exist before either method
 * is called.
 */
package com.bratavan.nodes.sentry.v0.operation.updateametricalertrule;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "UpdateAMetricAlertRule" Node.
 * Update a metric alert rule.
 * 
 * <p>This node dialog derives from {@link NodeDialogPane} that allows users to create a 
 * graphical user interface with swing elements to collect settings from a dialog.
 * </p>
 */
class UpdateAMetricAlertRuleNodeDialog extends NodeDialogPane {
    
    /**
     * The dialog keeps its own settings instance, separate from the model's, and uses it only to
     * convert between widgets and NodeSettings.
     */
    private final UpdateAMetricAlertRuleNodeSettings nodeSettings = new UpdateAMetricAlertRuleNodeSettings();
    
    private JTextField organizationIdOrSlug;
    private JSpinner alertRuleId;
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    /** 
     * New dialog with components to configure the node.
     */
    UpdateAMetricAlertRuleNodeDialog() {
        // The widgets are built here, before the framework can call loadSettingsFrom, which
        // dereferences them.
        addTab("Options", createOptionsPanel());
    }
    
    /**
     * Each row uses three grid columns: a right-aligned label, an empty spacer label, and the
     * input, which alone stretches horizontally (weightx 1).
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        
        // The shared constraints object is reused across rows, so each row resets gridx, weightx,
        // fill and anchor before adding its label.
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);
        // Moving to the next row only after the input is added keeps the label, spacer and input
        // of a row on the same gridy.
        c.gridy++;
        
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton alertRuleIdLabel = new LabelButton("Alert Rule Id:");
        panel.add(alertRuleIdLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The spinner's default, minimum and maximum come from the settings constants with a step
        // of 1, so the UI cannot leave the range that the settings define.
        alertRuleId = new JSpinner(new SpinnerNumberModel(UpdateAMetricAlertRuleNodeSettings.ALERT_RULE_ID_DEFAULT_VALUE, UpdateAMetricAlertRuleNodeSettings.ALERT_RULE_ID_MINIMUM_VALUE, UpdateAMetricAlertRuleNodeSettings.ALERT_RULE_ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(alertRuleId, c);
        c.gridy++;
        
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The body is edited in a syntax-highlighting JSON editor with folding, wrapped in a
        // scroll pane with a preferred size of 400x300.
        RSyntaxTextArea textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        textArea.setSyntaxEditingStyle("text/json");
        textArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(textArea);
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);
        c.gridy++;  // next row
        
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
        // The combo holds the very ResponseMapper instances from MAPPERS, and the custom renderer
        // controls how each one is displayed.
        resultFormat = new JComboBox<>(UpdateAMetricAlertRuleNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c); 
        c.gridy++;
        
        return panel;
    }
    
    /**
     * Called at the end of loadSettingsFrom. It has no body, so it changes no widget state.
     */
    private void updateComponents() {
    }
    
    /**
     * Values are copied into nodeSettings and validated before anything is written, so an invalid
     * value raises InvalidSettingsException and nothing reaches the settings object. The (int)
     * cast expects the spinner value to be an Integer. The combo selection is saved as its
     * identifier string.
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.alertRuleId((int) alertRuleId.getValue());
        nodeSettings.body(body.getTextArea().getText());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * nodeSettings is refreshed first, so every widget reflects the stored values or their
     * defaults. The combo is selected with the mapper instance returned by getResponseMapper,
     * which is the same object the combo holds. If the stored format has no matching mapper, that
     * lookup throws.
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        alertRuleId.setValue(nodeSettings.alertRuleId());
        body.getTextArea().setText(nodeSettings.body());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        
        this.updateComponents();
    }
}
