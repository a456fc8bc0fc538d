/*
 * Builds the configuration dialog of the upload node, with a JSON editor for the request body and
 * a combo box of result mappers laid out in one grid. loadSettingsFrom reads stored settings into
 * a private settings object and then into the widgets, and saveSettingsTo copies the widgets back,
 * validates, and only then writes.
 */
package com.bratavan.nodes.openai.v1.operation.createupload;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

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

class CreateUploadNodeDialog extends NodeDialogPane {
    private final CreateUploadNodeSettings nodeSettings =
            new CreateUploadNodeSettings();

    private RTextScrollPane body;

    private JComboBox<ResponseMapper> resultFormat;

    CreateUploadNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor before adding its components.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        {
            // Each row uses three columns: the label right-aligned in column 0, an empty spacer
            // label in column 1, and the input in column 2, which alone takes extra width (weightx
            // 1) and stretches horizontally.
            c.gridy = 0;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton label = new LabelButton("Body:");
            panel.add(label, c);
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            final RSyntaxTextArea textArea = new RSyntaxTextArea();
            textArea.setCodeFoldingEnabled(true);
            textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
            textArea.setAntiAliasingEnabled(true);
            body = new RTextScrollPane(textArea);
            // Asks for a 400 by 300 pixel editor area inside its scroll pane.
            body.setPreferredSize(new Dimension(400, 300));
            panel.add(body, c);
        }
        {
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
            // The combo box holds the same mapper instances as the settings class, so the instance
            // returned by getResponseMapper on load matches an entry and becomes selected.
            resultFormat =
                    new JComboBox<>(CreateUploadNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);
        }
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
            throws InvalidSettingsException {
        // The widgets are copied into nodeSettings first and then validated, so an empty result
        // format throws before anything is written to settings.
        nodeSettings.body(body.getTextArea().getText());
        nodeSettings.resultFormat(
                ((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings,
                                    final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        body.getTextArea().setText(nodeSettings.body());
        // getResponseMapper throws NoSuchElementException when no mapper has the stored
        // identifier, so loading stops at this step in that case.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
