/*
 * Builds the Options tab of a dialog that edits the id, the JSON body, the response type and the
 * result format used by a PATCH node for one annotation label. Loading copies stored settings into
 * a private settings object and from there into the widgets; saving copies the widget values back,
 * checks them, and then writes them. A change of response type refills the result format box with
 * only the mappers that support it.
 */
package com.bratavan.nodes.openlegaldata.de.operation.annotationlabelspartialupdate;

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

class AnnotationLabelsPartialUpdateNodeDialog extends NodeDialogPane {

    /**
     * Staging copy that sits between the KNIME settings and the widgets in both directions.
     */
    private final AnnotationLabelsPartialUpdateNodeSettings nodeSettings = new AnnotationLabelsPartialUpdateNodeSettings();

    private JSpinner id;
    private RTextScrollPane body;
    private JComboBox<String> responseType;
    private JComboBox<ResponseMapper> resultFormat;

    AnnotationLabelsPartialUpdateNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Every row has three grid columns: a right-aligned label, an empty filler label, and the
     * widget, which gets weightx 1.0 and horizontal fill so that it takes any extra width. Each
     * row resets gridx, weightx, fill and anchor, because the one constraints object is reused for
     * every add.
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
        LabelButton idLabel = new LabelButton("Id:");
        panel.add(idLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label keeps the middle column filled, so widgets in every row line up in the
        // third column.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The spinner's default and bounds come from the settings constants, with a step of 1.
        id = new JSpinner(new SpinnerNumberModel(
            AnnotationLabelsPartialUpdateNodeSettings.ID_DEFAULT_VALUE,
            AnnotationLabelsPartialUpdateNodeSettings.ID_MINIMUM_VALUE,
            AnnotationLabelsPartialUpdateNodeSettings.ID_MAXIMUM_VALUE,
            Integer.valueOf(1)));
        panel.add(id, c);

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
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // JSON syntax style, code folding and anti-aliasing help with editing the request body.
        final RSyntaxTextArea textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        textArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(textArea);
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new JLabel("Response Type:"), c);
        c.gridx++;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        responseType = new JComboBox<>(AnnotationLabelsPartialUpdateNodeSettings.RESPONSE_TYPE_VALUES);
        // Every change of response type reruns the filter, so the format box only offers mappers
        // for that type.
        responseType.addActionListener((e) -> updateComponents());
        panel.add(responseType, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton resultFormatLabel = new LabelButton("Result Format:");

        panel.add(resultFormatLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The box starts with all mappers; updateComponents narrows the list later.
        resultFormat = new JComboBox<>(AnnotationLabelsPartialUpdateNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * Saves the current choice, rebuilds the list from MAPPERS, keeping each mapper whose
     * supportsResponseType accepts the selected response type, and then selects the saved item
     * again.
     */
    private void updateComponents() {
        Object previousSelection = resultFormat.getSelectedItem();
        resultFormat.removeAllItems();
        for (ResponseMapper mapper : AnnotationLabelsPartialUpdateNodeSettings.MAPPERS) {
            if (mapper.supportsResponseType((String) responseType.getSelectedItem())) {
                resultFormat.addItem(mapper);
            }
        }
        resultFormat.setSelectedItem(previousSelection);
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.id(((Integer) id.getValue()).intValue());
        nodeSettings.body(body.getTextArea().getText());
        nodeSettings.responseType((String) responseType.getSelectedItem());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        id.setValue(nodeSettings.id());
        body.getTextArea().setText(nodeSettings.body());
        responseType.setSelectedItem(nodeSettings.responseType());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
