/*
 * Provides the configuration dialog for a node that posts a JSON request body and turns the reply
 * into a table. The dialog has one Options tab with a JSON editor for the body and a combo box
 * that picks the response mapper. Values pass between these widgets and a
 * SetConfigDisplayCurrencyNodeSettings instance, which does the validation and persistence. The
 * constructor builds the panel, so the body and resultFormat widgets exist before the framework
 * calls loadSettingsFrom or saveSettingsTo.
 */
package com.bratavan.nodes.brevo.v3.operation.setconfigdisplaycurrency;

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

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "SetConfigDisplayCurrency" node.
 *
 */
class SetConfigDisplayCurrencyNodeDialog extends NodeDialogPane {


    /**
     * Used only as a go-between: each load fills it from stored settings, and each save fills it
     * from the widgets before writing.
     */
    private final SetConfigDisplayCurrencyNodeSettings nodeSettings;
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring the node dialog.
     */
    SetConfigDisplayCurrencyNodeDialog() {
        nodeSettings = new SetConfigDisplayCurrencyNodeSettings();
        addTab("Options", createOptionsPanel());
    }


    /**
     * Lays out two rows on a three-column grid: a right-aligned label in column 0, an empty spacer
     * in column 1, and the editor in column 2. The editor has weightx 1 and horizontal fill, so it
     * takes all extra width.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2,2,2,2);
        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton bodyLabel = new LabelButton("Body:");

        panel.add(bodyLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;

        // An empty label keeps column 1 filled, so the editors in both rows start in the same
        // column.
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        var bodyArea = new RSyntaxTextArea();
        bodyArea.setCodeFoldingEnabled(true);
        bodyArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(bodyArea);
        // The preferred size of 400 by 300 pixels sets the editor's starting area, because
        // GridBagLayout uses preferred sizes.
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, constraints);
        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The combo items are the shared static MAPPERS instances, so the combo box can only hold
        // those mapper objects.
        resultFormat = new JComboBox<>(SetConfigDisplayCurrencyNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);
        constraints.gridy++;

        return panel;
    }

    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // The text comes from the scroll pane's inner text area. For the result format, only the
        // selected mapper's identifier is stored, not the object.
        nodeSettings.body(body.getTextArea().getText());
        nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an empty result format throws
        // InvalidSettingsException and the dialog does not save.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        body.getTextArea().setText(nodeSettings.body());
        // getResponseMapper returns an element of the same static MAPPERS array that fills the
        // combo box, so setSelectedItem finds a match by identity. It throws if the stored
        // identifier matches no mapper.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
