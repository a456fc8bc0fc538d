/*
 * Builds the node's configuration dialog: one Options tab with a JSON editor for the request body
 * and a drop-down of response mappers for the result format. The dialog keeps its own settings
 * object as a buffer. loadSettingsFrom reads the stored settings into that buffer and then into
 * the widgets, and saveSettingsTo copies the widgets back, validates, and writes the buffer out.
 * The drop-down holds the same mapper instances as SearchInvestmentEntitiesNodeSettings.MAPPERS,
 * so a stored identifier can be turned back into a selected item.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchinvestmententities;

import com.bratavan.nodes.crunchbase.v4.LabelButton;
import com.bratavan.nodes.crunchbase.v4.ResponseMapper;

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

class SearchInvestmentEntitiesNodeDialog extends NodeDialogPane {
        /**
         * Sits between the widgets and the settings store; both save and load go through it rather
         * than touching the store directly.
         */
        private final SearchInvestmentEntitiesNodeSettings nodeSettings =
                new SearchInvestmentEntitiesNodeSettings();
    
        private RTextScrollPane body;
        private JComboBox<ResponseMapper> resultFormat;
    
        SearchInvestmentEntitiesNodeDialog() {
                addTab("Options", createOptionsPanel());
        }
    
        /**
         * Lays out two rows on a three-column grid: a right-aligned label, an empty spacer label,
         * then the input. Only the input gets horizontal weight and fill, so it takes up any extra
         * width.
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
            LabelButton bodyLabel = new LabelButton("Body:");
            panel.add(bodyLabel, c);
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            
            RSyntaxTextArea textArea = new RSyntaxTextArea();
            textArea.setCodeFoldingEnabled(true);
            textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
            textArea.setAntiAliasingEnabled(true);
        
            body = new RTextScrollPane(textArea);
            body.setPreferredSize(new Dimension(400, 300));
            panel.add(body, c);
            // Moves to the next row; gridx, weight, fill and anchor are set again below because
            // the same constraints object is reused for every add.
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
            resultFormat = new JComboBox<>(SearchInvestmentEntitiesNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);
            c.gridy++;
        
            return panel;
        }
    
        private void updateComponents() {
        }
    
        @Override
        protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
            nodeSettings.body(body.getTextArea().getText());
            // Only the mapper's identifier string is kept, since the settings persist strings.
            nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
            // Validation runs before writing, so an empty result format aborts the save with
            // InvalidSettingsException and nothing is stored.
            nodeSettings.validateSettings();
            nodeSettings.saveSettingsTo(settings);
        }
    
        @Override
        protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
            nodeSettings.loadSettingsFrom(settings);
            body.getTextArea().setText(nodeSettings.body());
            // getResponseMapper returns an element of MAPPERS, the same instance the combo box
            // holds, so it becomes the selection; it throws instead if the stored identifier
            // matches no mapper.
            resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        
            updateComponents();
        }
    }
