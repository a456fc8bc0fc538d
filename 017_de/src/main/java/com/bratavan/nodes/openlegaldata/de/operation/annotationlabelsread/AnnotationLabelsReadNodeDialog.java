/*
 * Builds the Swing options tab for the annotation-label read node and moves its three values
 * between the widgets and a private settings object. The panel is a grid of rows, each holding a
 * label, an empty spacer label and an input: a spinner for the id, a combo box of response media
 * types and a combo box of response mappers. Changing the response type refilters the mapper list
 * to the mappers that support it. On load, values go from settings to widgets; on save, they go
 * from widgets to settings, which are validated before being written.
 */
package com.bratavan.nodes.openlegaldata.de.operation.annotationlabelsread;

import com.bratavan.nodes.openlegaldata.de.LabelButton;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;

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

class AnnotationLabelsReadNodeDialog extends NodeDialogPane {

    /**
     * A scratch copy used only to convert between widgets and stored settings; the node model
     * keeps its own instance.
     */
    private final AnnotationLabelsReadNodeSettings nodeSettings = new AnnotationLabelsReadNodeSettings();

    private JSpinner id;

    private JComboBox<String> responseType;

    private JComboBox<ResponseMapper> resultFormat;

    AnnotationLabelsReadNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Each row resets gridx to 0 and then steps across three cells. Weightx 0 with NONE keeps
        // labels at their natural width, while weightx 1 with HORIZONTAL lets the input take the
        // spare width.
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton idLabel = new LabelButton("Id:");
        panel.add(idLabel, c);
        c.gridx++;

        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;

        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The null minimum and maximum from the settings leave the spinner unbounded, stepping by
        // 1 from the default of 0.
        id = new JSpinner(new SpinnerNumberModel(
                AnnotationLabelsReadNodeSettings.ID_DEFAULT_VALUE,
                AnnotationLabelsReadNodeSettings.ID_MINIMUM_VALUE,
                AnnotationLabelsReadNodeSettings.ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(id, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final JLabel responseTypeLabel = new JLabel("Response Type:");
        panel.add(responseTypeLabel, c);
        c.gridx++;

        panel.add(new JLabel(""), c);
        c.gridx++;

        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        responseType = new JComboBox<>(AnnotationLabelsReadNodeSettings.RESPONSE_TYPE_VALUES);
        // Fires on every selection change, including the programmatic one made in
        // loadSettingsFrom.
        responseType.addActionListener(e -> updateComponents());
        panel.add(responseType, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton resultFormatLabel = new LabelButton("Result Format:");
        panel.add(resultFormatLabel, c);
        c.gridx++;

        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<ResponseMapper>(AnnotationLabelsReadNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Rebuilds the mapper list from MAPPERS in array order, keeping only mappers that accept the
     * selected response type. It then tries to reselect the mapper that was chosen before the
     * rebuild.
     */
    private void updateComponents() {
        final Object previousSelection = resultFormat.getSelectedItem();
        resultFormat.removeAllItems();
        for (final ResponseMapper mapper : AnnotationLabelsReadNodeSettings.MAPPERS) {
            if (mapper.supportsResponseType((String) responseType.getSelectedItem())) {
                resultFormat.addItem(mapper);
            }
        }
        resultFormat.setSelectedItem(previousSelection);
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.id((Integer) id.getValue());
        nodeSettings.responseType((String) responseType.getSelectedItem());
        // Stores the mapper's identifier rather than the object, so that loadSettingsFrom can find
        // it again through getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Runs before anything is written, so an invalid result format throws and nothing reaches
        // settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        id.setValue(nodeSettings.id());
        responseType.setSelectedItem(nodeSettings.responseType());
        // The mapper is selected before the final updateComponents call so that the refiltering
        // keeps it when it supports the loaded response type. The refilter triggered by setting
        // the response type ran while the old mapper was still selected.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
