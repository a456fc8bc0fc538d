/*
 * Builds the settings dialog for a PUT on one case marker. It has a single Options tab with an
 * integer id spinner, a JSON body editor, an accept-type combo and a result-format combo. The
 * dialog keeps its own settings object as a staging copy. loadSettingsFrom fills that object and
 * pushes its values into the widgets, and saveSettingsTo pulls the widget values back, validates
 * them and writes them out. Changing the response type narrows the result formats to the mappers
 * that support it.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casemarkersupdate;

import com.bratavan.nodes.openlegaldata.de.LabelButton;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;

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

class CaseMarkersUpdateNodeDialog extends NodeDialogPane {

    /**
     * Staging copy used only while loading or saving; while the dialog is open the widgets hold
     * the live values.
     */
    private final CaseMarkersUpdateNodeSettings nodeSettings = new CaseMarkersUpdateNodeSettings();

    private JSpinner id;


    private RTextScrollPane body;


    private JComboBox<String> responseType;


    private JComboBox<ResponseMapper> resultFormat;

    CaseMarkersUpdateNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each setting is one row of three columns: an east-anchored label, an empty JLabel spacer,
     * and the input. Only the input gets weightx 1 and horizontal fill, so it takes up the extra
     * width. The constraints object is shared, so each block must reset gridx, weightx, fill and
     * anchor, and each block ends with gridy++.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);


        constraints.gridy = 0;
        constraints.gridx = 0;
        {
            constraints.weightx = 0d;
            constraints.fill = GridBagConstraints.NONE;
            constraints.anchor = GridBagConstraints.EAST;
            final LabelButton idLabel = new LabelButton("Id:");
            panel.add(idLabel, constraints);
            constraints.gridx++;
            constraints.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), constraints);
            constraints.gridx++;
            constraints.weightx = 1d;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            // Null minimum and maximum leave SpinnerNumberModel unbounded. The values are
            // Integers, which saveSettingsTo unboxes with an int cast.
            id = new JSpinner(
                    new SpinnerNumberModel(CaseMarkersUpdateNodeSettings.ID_DEFAULT_VALUE, CaseMarkersUpdateNodeSettings.ID_MINIMUM_VALUE, CaseMarkersUpdateNodeSettings.ID_MAXIMUM_VALUE, Integer.valueOf(1)));

            panel.add(id, constraints);
            constraints.gridy++;
        }

        constraints.gridx = 0;
        {
            constraints.weightx = 0d;
            constraints.fill = GridBagConstraints.NONE;
            constraints.anchor = GridBagConstraints.EAST;
            final LabelButton bodyLabel = new LabelButton("Body:");
            panel.add(bodyLabel, constraints);
            constraints.gridx++;
            constraints.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), constraints);
            constraints.gridx++;
            constraints.weightx = 1d;
            constraints.fill = GridBagConstraints.HORIZONTAL;

            final RSyntaxTextArea textArea = new RSyntaxTextArea();
            textArea.setCodeFoldingEnabled(true);
            textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
            textArea.setAntiAliasingEnabled(true);
            body = new RTextScrollPane(textArea);
            // weighty stays 0, so the row gets no extra vertical space and this preferred height
            // is what the editor shows.
            body.setPreferredSize(new Dimension(400, 300));

            panel.add(body, constraints);
            constraints.gridy++;
        }

        constraints.gridx = 0;
        {
            constraints.weightx = 0d;
            constraints.fill = GridBagConstraints.NONE;
            constraints.anchor = GridBagConstraints.EAST;
            panel.add(new JLabel("Response Type:"), constraints);
            constraints.gridx++;
            panel.add(new JLabel(""), constraints);
            constraints.gridx++;
            constraints.weightx = 1d;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            responseType = new JComboBox<>(CaseMarkersUpdateNodeSettings.RESPONSE_TYPE_VALUES);
            // The listener is added after the combo is constructed, so the initial selection does
            // not fire it while resultFormat is still unset.
            responseType.addActionListener(e -> updateComponents());
            panel.add(responseType, constraints);
            constraints.gridy++;
        }

        constraints.gridx = 0;
        {
            constraints.weightx = 0d;
            constraints.fill = GridBagConstraints.NONE;
            constraints.anchor = GridBagConstraints.EAST;
            panel.add(new LabelButton("Result Format:"), constraints);
            constraints.gridx++;
            constraints.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), constraints);
            constraints.gridx++;
            constraints.weightx = 1d;
            constraints.fill = GridBagConstraints.HORIZONTAL;

            resultFormat = new JComboBox<>(CaseMarkersUpdateNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, constraints);
            constraints.gridy++;
        }

        return panel;
    }

    /**
     * Rebuilds the list, keeping only mappers whose supportsResponseType accepts the current type,
     * then reselects the prior mapper. If that mapper is gone, setSelectedItem changes nothing,
     * and the selection stays on the first mapper re-added: the default combo model selects the
     * first element added to an empty list.
     */
    private void updateComponents() {
        final Object previousSelection = resultFormat.getSelectedItem();
        resultFormat.removeAllItems();
        for (final ResponseMapper mapper : CaseMarkersUpdateNodeSettings.MAPPERS) {
            if (mapper.supportsResponseType((String) responseType.getSelectedItem())) {
                resultFormat.addItem(mapper);
            }
        }
        resultFormat.setSelectedItem(previousSelection);
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.id((int) id.getValue());
        nodeSettings.body(body.getTextArea().getText());
        nodeSettings.responseType((String) responseType.getSelectedItem());
        // Only the identifier string is stored; the model turns it back into a mapper through
        // getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // A blank result format aborts the save with InvalidSettingsException before anything is
        // written.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        id.setValue(nodeSettings.id());
        body.getTextArea().setText(nodeSettings.body());
        // Setting the response type fires its listener, which filters resultFormat before the
        // stored mapper is selected. The final updateComponents keeps that mapper only if it
        // supports the loaded type.
        responseType.setSelectedItem(nodeSettings.responseType());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
