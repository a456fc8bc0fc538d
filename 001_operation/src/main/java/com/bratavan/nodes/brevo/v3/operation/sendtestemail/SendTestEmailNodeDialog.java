/*
 * Builds the node's one-tab settings dialog, a GridBagLayout with three rows, each holding a
 * label, an empty spacer and an input widget: a campaign-id spinner, a JSON editor for the request
 * body and a combo box of response mappers. Loading copies stored settings into a private
 * SendTestEmailNodeSettings instance and then into the widgets. Saving runs the other way: widget
 * values go into that instance, are validated, and only then are written. So an empty result
 * format stops the save with InvalidSettingsException and writes nothing.
 */
package com.bratavan.nodes.brevo.v3.operation.sendtestemail;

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
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class SendTestEmailNodeDialog extends NodeDialogPane {

    /**
     * Dialog-side copy of the settings, separate from the model's own instance; load and save both
     * pass through it so the key and default handling stays in one class.
     */
    private final SendTestEmailNodeSettings nodeSettings = new SendTestEmailNodeSettings();

    private JSpinner campaignId;

    private RTextScrollPane body;

    private JComboBox<ResponseMapper> resultFormat;

    SendTestEmailNodeDialog() {
        
        // All widgets are created here, before the framework can call loadSettingsFrom or
        // saveSettingsTo, which dereference them without null checks.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        // Every row uses the same three columns: a right-aligned label with weightx 0, an empty
        // JLabel spacer, and the input with weightx 1 and horizontal fill so only the input widens
        // with the dialog.
        c.gridx = 0;
        c.weightx = 0; c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.EAST;
        LabelButton campaignIdLabel = new LabelButton("Campaign Id:");
        panel.add(campaignIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1; c.fill = GridBagConstraints.HORIZONTAL;
        // With null minimum and maximum from the settings class, SpinnerNumberModel applies no
        // bounds, so any int can be entered; the step is 1.
        campaignId = new JSpinner(new SpinnerNumberModel(SendTestEmailNodeSettings.CAMPAIGN_ID_DEFAULT_VALUE, SendTestEmailNodeSettings.CAMPAIGN_ID_MINIMUM_VALUE, SendTestEmailNodeSettings.CAMPAIGN_ID_MAXIMUM_VALUE, Integer.valueOf(1)));

        panel.add(campaignId, c);

        c.gridy++;

        c.gridx = 0;
        // weightx, fill and anchor are reset at the start of each row because the previous row
        // left them at 1/HORIZONTAL/WEST.
        c.weightx = 0; c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.EAST;
        LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1; c.fill = GridBagConstraints.HORIZONTAL;
        RSyntaxTextArea textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        // Sets JSON highlighting and folding, since the text is sent unchanged as an
        // application/json request body.
        textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        textArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(textArea);

        // A fixed preferred size keeps the editor from collapsing to a single line inside the
        // GridBagLayout, which otherwise sizes it from its content.
        body.setPreferredSize(new Dimension(400, 300));

        panel.add(body, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0; c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1; c.fill = GridBagConstraints.HORIZONTAL;
        // The combo shares the static MAPPERS instances, so setSelectedItem in loadSettingsFrom
        // can match the object returned by getResponseMapper.
        resultFormat = new JComboBox<>(SendTestEmailNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;
        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // The spinner model holds Integer values, so the cast does not fail.
        nodeSettings.campaignId(((Integer) campaignId.getValue()).intValue());
        nodeSettings.body(body.getTextArea().getText());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validating before saveSettingsTo means invalid input aborts the save instead of
        // persisting a broken configuration.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {

        nodeSettings.loadSettingsFrom(settings);

        campaignId.setValue(nodeSettings.campaignId());
        body.getTextArea().setText(nodeSettings.body());
        // getResponseMapper throws NoSuchElementException if the stored identifier matches no
        // entry in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
