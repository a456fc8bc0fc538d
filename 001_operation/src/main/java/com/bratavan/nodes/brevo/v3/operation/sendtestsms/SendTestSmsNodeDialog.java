/*
 * Builds the configuration dialog for the test-SMS operation: one Options tab with a campaign id
 * spinner, a JSON body editor and a result-format selector. A private SendTestSmsNodeSettings
 * instance serves as a staging object. loadSettingsFrom reads the stored settings into it and then
 * pushes its values into the widgets. saveSettingsTo copies the widget values back into it,
 * validates them and writes them out. The widgets are created once, in the constructor, so load
 * and save both depend on createOptionsPanel having run first.
 */
package com.bratavan.nodes.brevo.v3.operation.sendtestsms;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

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
import javax.swing.SpinnerNumberModel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class SendTestSmsNodeDialog extends NodeDialogPane {
    /**
     * Staging copy shared by load and save; each save overwrites all three of its values from the
     * components before validating.
     */
    private final SendTestSmsNodeSettings nodeSettings;
    private JSpinner campaignId;
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    SendTestSmsNodeDialog() {
        nodeSettings = new SendTestSmsNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out three rows in a GridBagLayout. Each row has a right-aligned label in column 0, an
     * empty spacer label in column 1 and the input in column 2. Only column 2 gets weightx 1 and
     * horizontal fill, so extra width goes to the inputs.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // The one constraints object is reused for every cell, so each row resets gridx, weightx,
        // fill and anchor explicitly; otherwise the previous input's fill and weight would carry
        // over to the label.
        c.gridy = 0; c.gridx = 0; c.weightx = 0; c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.EAST;
        LabelButton campaignIdLabel = new LabelButton("Campaign Id:");
        panel.add(campaignIdLabel, c);
        c.gridx++; c.anchor = GridBagConstraints.WEST; panel.add(new JLabel(""), c);
        c.gridx++; c.weightx = 1; c.fill = GridBagConstraints.HORIZONTAL;
        // Bounds come from the settings class, and null minimum and maximum leave
        // SpinnerNumberModel unbounded. The Integer value and step keep getValue returning an
        // Integer, which the cast in saveSettingsTo relies on.
        campaignId = new JSpinner(new SpinnerNumberModel(SendTestSmsNodeSettings.CAMPAIGN_ID_DEFAULT_VALUE, SendTestSmsNodeSettings.CAMPAIGN_ID_MINIMUM_VALUE, SendTestSmsNodeSettings.CAMPAIGN_ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(campaignId, c);
        c.gridy++; c.gridx = 0; c.weightx = 0; c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.EAST;
        LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);
        c.gridx++; c.anchor = GridBagConstraints.WEST; panel.add(new JLabel(""), c);
        c.gridx++; c.weightx = 1; c.fill = GridBagConstraints.HORIZONTAL;
        RSyntaxTextArea textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        // Highlighting and folding are only visual; saveSettingsTo takes the editor's raw text
        // unchanged as the body.
        textArea.setSyntaxEditingStyle("text/json");
        textArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(textArea);
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);
        c.gridy++; c.gridx = 0; c.weightx = 0; c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        
        c.gridx++; c.anchor = GridBagConstraints.WEST; panel.add(new JLabel(""), c);
        c.gridx++; c.weightx = 1; c.fill = GridBagConstraints.HORIZONTAL;
        // The items are the settings class's own MAPPERS array, so the mapper returned by
        // getResponseMapper on load is one of these items and can be selected directly.
        resultFormat = new JComboBox<>(SendTestSmsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    private void updateComponents() { }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // All values are copied before validateSettings runs, and validation throws before
        // anything is written, so a rejected result format leaves the stored settings untouched.
        nodeSettings.campaignId((Integer)campaignId.getValue());
        nodeSettings.body(body.getTextArea().getText());
        // A JComboBox built from a non-empty array selects its first entry, so the selected item
        // is not null here.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        campaignId.setValue(nodeSettings.campaignId());
        body.getTextArea().setText(nodeSettings.body());
        // getResponseMapper throws NoSuchElementException if the loaded identifier matches no
        // mapper; for example, a missing key loads "raw_response", which resolves only if some
        // entry in MAPPERS has that identifier.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
